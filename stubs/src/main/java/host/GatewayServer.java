/*
 * Stand-in for the host platform: the API gateway. A small HTTP server on 127.0.0.1 and a free
 * port that serves /manageapi/app/presetapplist, /createbypresetapp and /generatetoken for one
 * tenant from the preset apps given to it. A request must carry the tenant's x-acgw-id and an
 * x-acgw-sign (HMAC-SHA256 of timestamp + nonce under the tenant secret); app secrets and tokens
 * go back AES-GCM encrypted under the tenant secret (16-byte IV first, Base64).
 */
package host;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GatewayServer {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String businessId;
    private final String tenantSecret;
    private final List<JSONObject> presets;
    /** The registered apps by applicationId: appExternalId, appId, appSecret, appToken. */
    private final Map<String, JSONObject> apps = new ConcurrentHashMap<>();
    private final HttpServer server;

    public GatewayServer(String businessId, String tenantSecret, List<JSONObject> presets) throws IOException {
        this.businessId = businessId;
        this.tenantSecret = tenantSecret;
        this.presets = presets;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/manageapi/app/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Headers headers = exchange.getRequestHeaders();
            String signed = headers.getFirst("x-acgw-timestamp") + headers.getFirst("x-acgw-nonce");
            String path = exchange.getRequestURI().getPath();
            if (!businessId.equals(headers.getFirst("x-acgw-id")) || !sign(tenantSecret, signed).equals(headers.getFirst("x-acgw-sign"))) {
                answer = error(4010, "signature verification failed", "请求签名校验失败");
            } else if (path.endsWith("/presetapplist")) {
                answer = presetList(body);
            } else if (path.endsWith("/createbypresetapp")) {
                answer = create(body);
            } else if (path.endsWith("/generatetoken")) {
                answer = generateToken(body, signed);
            } else {
                answer = error(4040, "no such api", "接口不存在");
            }
        } catch (Exception e) {
            answer = error(5000, e.toString(), e.toString());
        }
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** The preset apps whose code or name holds the keyword, one page of them and the page count. */
    private JSONObject presetList(JSONObject body) {
        String keyword = body.getString("keyword");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject preset : presets) {
            if (keyword == null || preset.getString("appExternalCode").contains(keyword) || preset.getString("appName").contains(keyword)) {
                found.add(preset);
            }
        }
        int size = body.getIntValue("pageSize");
        int from = Math.min(found.size(), Math.max(0, body.getIntValue("pageIndex") - 1) * size);
        JSONObject data = new JSONObject();
        data.put("records", found.subList(from, Math.min(found.size(), from + size)));
        data.put("total", found.size());
        data.put("pages", (found.size() + size - 1) / size);
        return ok(data);
    }

    /** Registers an app per preset app named; an app external id registers once. */
    private synchronized JSONObject create(JSONObject body) throws Exception {
        JSONArray answers = new JSONArray();
        for (Object item : body.getJSONArray("applications")) {
            JSONObject request = (JSONObject) item;
            String externalId = request.getString("appExternalId");
            JSONObject answer = new JSONObject();
            answer.put("appExternalId", externalId);
            answer.put("presetApplicationId", request.getString("presetApplicationId"));
            if (presets.stream().noneMatch(p -> p.getString("applicationId").equals(request.getString("presetApplicationId")))) {
                answer.put("errorMsg", error(4041, "preset application does not exist", "预置应用不存在"));
            } else if (apps.values().stream().anyMatch(app -> app.getString("appExternalId").equals(externalId))) {
                answer.put("errorMsg", error(4656, "app external id is already registered", "应用外部标识已注册"));
            } else {
                JSONObject app = new JSONObject();
                app.put("appExternalId", externalId);
                app.put("appId", "ak" + random(8));
                app.put("appSecret", random(16));
                String applicationId = "ga" + random(8);
                apps.put(applicationId, app);
                answer.put("appId", app.getString("appId"));
                answer.put("appSecret", encrypt(app.getString("appSecret"), tenantSecret));
                answer.put("applicationId", applicationId);
            }
            answers.add(answer);
        }
        return ok(answers);
    }

    /** A new token (and, with refreshSecret, a new secret) for an app whose appSign its current secret made. */
    private synchronized JSONObject generateToken(JSONObject body, String signed) throws Exception {
        JSONObject app = apps.get(body.getString("applicationId"));
        if (app == null) {
            return error(4042, "application does not exist", "应用不存在");
        }
        if (!sign(app.getString("appSecret"), signed).equals(body.getString("appSign"))) {
            return error(4011, "appSign verification failed", "appSign 校验失败");
        }
        if ("enable".equals(body.getString("refreshSecret"))) {
            app.put("appSecret", random(16));
        }
        app.put("appToken", random(24));
        JSONObject data = new JSONObject();
        data.put("appToken", encrypt(app.getString("appToken"), tenantSecret));
        data.put("appSecret", encrypt(app.getString("appSecret"), tenantSecret));
        return ok(data);
    }

    public static String encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private static String sign(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String random(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        return HexFormat.of().formatHex(value);
    }

    private static JSONObject ok(Object data) {
        JSONObject answer = error(0, "success", "成功");
        answer.put("data", data);
        return answer;
    }

    private static JSONObject error(int errcode, String description, String descriptionCn) {
        JSONObject answer = new JSONObject();
        answer.put("errcode", errcode);
        answer.put("description", description);
        answer.put("description_cn", descriptionCn);
        return answer;
    }
}
