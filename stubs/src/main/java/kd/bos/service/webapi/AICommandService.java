/* Stand-in for the host platform's AI assistant: hands back the command it received with a success flag. */
package kd.bos.service.webapi;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.api.AICommand;

public class AICommandService {

    public Object doCommand(AICommand command) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("command", command);
        return answer;
    }
}
