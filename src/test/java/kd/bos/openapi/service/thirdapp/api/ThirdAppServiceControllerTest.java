/*
 * Tests ThirdAppServiceController.generateSecret and querySecret against a host loaded with tenant
 * t2, three preset apps and an RSA public key made here. The matching private key lets the test
 * decrypt the secret and identity the controller returns under RSA-OAEP. The tests expect a first
 * generate to store a third_app row, with repeated calls returning the same ciphertexts and
 * leaving syspwd unchanged. The stored syspwd is expected to differ from the plain secret, and
 * without the host key nothing is written.
 */
package kd.bos.openapi.service.thirdapp.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.MGF1ParameterSpec;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import host.OpenApiHost;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.service.thirdapp.api.model.ThirdAppSecretResultModel;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

class ThirdAppServiceControllerTest {

    /**
     * Shared by all tests: the private half is used by decrypt, and hostProp is kept so the last
     * test can restore the property it clears.
     */
    private static KeyPair keys;
    private static String hostProp;
    private final ThirdAppServiceController controller = new ThirdAppServiceController();

    @BeforeAll
    static void setUp() throws Exception {
        // DataStore is cleared once for the class, not per test, so rows persist across tests;
        // each test therefore uses its own app code (kwork, kcrm, kmail, kdocs).
        DataStore.clear();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        // getEncoded gives the X.509 form of the public key, Base64-encoded under host_public_key.
        hostProp = "{\"host_public_key\": \"" + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()) + "\"}";
        JSONObject setup = JSONObject.parseObject("{context: {tenantId: 't2', accountId: 'a2', userName: 'admin'},"
            + " properties: {'openapi.productline.xk': 'true'},"
            + " gateway: {businessId: 'biz-t2', tenantSecret: '0123456789abcdef', presetApps: ["
            + " {applicationId: 'p1', appName: 'kwork', appExternalCode: 'kwork'},"
            + " {applicationId: 'p2', appName: 'kcrm', appExternalCode: 'kcrm'},"
            + " {applicationId: 'p3', appName: 'kdocs', appExternalCode: 'kdocs'}]}}");
        // The last test clears the system property of this name and expects generateSecret to
        // fail, so the controller is expected to read the key from there after the host is loaded.
        setup.getJSONObject("properties").put("mcp_hostprop", hostProp);
        OpenApiHost.load(setup);
    }

    private static DynamicObject thirdApp(String number) {
        // get(0) makes the helper fail when no row has that number, so every call also asserts
        // that the row exists.
        return DataStore.find("third_app", new QFilter("number", "=", number).toArray(), null).get(0);
    }

    private static String decrypt(String cipherText) throws Exception {
        // The explicit spec sets MGF1 to SHA-256 as well; the transformation name alone leaves
        // MGF1 on SHA-1 in the standard JDK provider, and decryption would then fail.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate(),
            new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
    }

    @Test
    void generateSyncsTheAppOnceAndQueryReturnsTheSameCiphertexts() {
        CustomApiResult<ThirdAppSecretResultModel> generated = controller.generateSecret("kwork");
        // Passing the message makes a failed status show the controller's reason.
        assertTrue(generated.isStatus(), generated.getMessage());
        assertEquals("a2", generated.getData().getAccountId());
        // syspwd is read after the first generate, and the end of the test checks that the second
        // generate left it unchanged.
        String syspwd = thirdApp("kwork").getString("syspwd");
        CustomApiResult<ThirdAppSecretResultModel> again = controller.generateSecret("kwork");
        CustomApiResult<ThirdAppSecretResultModel> queried = controller.querySecret("kwork");
        for (CustomApiResult<ThirdAppSecretResultModel> result : List.of(again, queried)) {
            assertEquals(generated.getData().getEncryptedAppSecret(), result.getData().getEncryptedAppSecret());
            assertEquals(generated.getData().getEncryptedAcgwIdentity(), result.getData().getEncryptedAcgwIdentity());
        }
        assertEquals(syspwd, thirdApp("kwork").getString("syspwd"));
        // A code with no third_app row is expected to answer with error code "404".
        assertEquals("404", controller.querySecret("knone").getErrorCode());
    }

    @Test
    void theSecretIsComplexAndStoredOnlyInItsSaltedForm() throws Exception {
        ThirdAppSecretResultModel result = controller.generateSecret("kcrm").getData();
        String secret = decrypt(result.getEncryptedAppSecret());
        // The pattern requires at least one lowercase letter, one uppercase letter, one digit and
        // one other character, and a length of 16 to 50.
        assertTrue(secret.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[^a-zA-Z\\d]).{16,50}$"), secret);
        DynamicObject app = thirdApp("kcrm");
        // The stored syspwd must be non-empty and must not equal the plain secret.
        assertNotEquals(secret, app.getString("syspwd"));
        assertTrue(app.getString("syspwd").length() > 0);
        // The identity ciphertext must decrypt to the identity column exactly as stored.
        assertEquals(app.getString("identity"), decrypt(result.getEncryptedAcgwIdentity()));
        // A row with an empty identity gets a secret and no identity ciphertext.
        DataStore.save(DataStore.fromMap("third_app", JSONObject.parseObject("{number: 'kmail', apptype: '2', identity: ''}")));
        CustomApiResult<ThirdAppSecretResultModel> noIdentity = controller.generateSecret("kmail");
        assertTrue(noIdentity.isStatus(), noIdentity.getMessage());
        assertNull(noIdentity.getData().getEncryptedAcgwIdentity());
        // For this row only the secret's minimum length is checked.
        assertTrue(decrypt(noIdentity.getData().getEncryptedAppSecret()).length() >= 16);
    }

    @Test
    void withoutTheHostKeyNothingIsWritten() {
        // The property is restored in finally because the key pair and host setup are shared with
        // the other tests.
        System.clearProperty("mcp_hostprop");
        try {
            CustomApiResult<ThirdAppSecretResultModel> result = controller.generateSecret("kdocs");
            // The expected error code is "601".
            assertEquals("601", result.getErrorCode());
            // thirdApp succeeding means the kdocs row is still expected to exist, but with no
            // syspwd written.
            assertNull(thirdApp("kdocs").getString("syspwd"));
            assertNull(controller.querySecret("kdocs").getData());
        } finally {
            System.setProperty("mcp_hostprop", hostProp);
        }
    }
}
