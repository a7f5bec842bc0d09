/*
 * Stand-in for the host platform: generates complex passwords, 16 to 50 characters with lower
 * and upper case letters, digits and other characters.
 */
package kd.bos.openapi.common.util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EncryptUtil {

    private static final String[] CLASSES = {"abcdefghijkmnopqrstuvwxyz", "ABCDEFGHJKLMNPQRSTUVWXYZ", "23456789", "!@#$%^&*-_=+"};

    public static String generatePwCode() {
        SecureRandom random = new SecureRandom();
        String all = String.join("", CLASSES);
        List<Character> chars = new ArrayList<>();
        for (String chosen : CLASSES) {
            chars.add(chosen.charAt(random.nextInt(chosen.length())));
        }
        for (int length = 16 + random.nextInt(35); chars.size() < length; ) {
            chars.add(all.charAt(random.nextInt(all.length())));
        }
        Collections.shuffle(chars, random);
        StringBuilder code = new StringBuilder();
        chars.forEach(code::append);
        return code.toString();
    }
}
