/*
 * Unit checks, with no screens involved, of the AES password codec, the phone and password
 * validators, and JSONUtil's parsing of server replies into ApiResponse.
 */
package tj.proj.org.aprojectemployee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Base64;
import java.util.List;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tj.proj.org.aprojectemployee.model.ApiResponse;
import tj.proj.org.aprojectemployee.model.Category;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.utils.ValidationUtil;
import tj.proj.org.crypto.AesUtil;

/** Plain rules the jobs rest on: the stored password, the login checks, reply parsing. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void storedPasswordComesBackEqual() throws Exception {
        // Mixes ASCII and Chinese characters so the round trip covers multibyte text.
        String stored = AesUtil.encrypt("secret123密码");
        assertNotEquals("secret123密码", stored);
        assertEquals("secret123密码", AesUtil.decrypt(stored));
        // the codec writes standard Base64
        assertEquals(stored, Base64.getEncoder().encodeToString(Base64.getDecoder().decode(stored)));
    }

    @Test
    public void phoneAndPasswordChecks() {
        assertTrue(ValidationUtil.isPhoneNumber("13800001111"));
        // Eleven digits starting with 1 pass; a leading 2 or only ten digits fail.
        assertFalse(ValidationUtil.isPhoneNumber("23800001111"));
        assertFalse(ValidationUtil.isPhoneNumber("1380000111"));
        assertTrue(ValidationUtil.isValidPassword("abc123"));
        // Six characters pass and five fail; spaces alone fail too.
        assertFalse(ValidationUtil.isValidPassword("abc12"));
        assertFalse(ValidationUtil.isValidPassword("   "));
        assertTrue(ValidationUtil.isAlphanumericPassword("abcd1234"));
        // Letters alone fail the alphanumeric rule; letters with digits pass.
        assertFalse(ValidationUtil.isAlphanumericPassword("abcdefgh"));
    }

    @Test
    public void repliesParseIntoTheModel() {
        String json = "{\"Stat\":1,\"Msg\":\"ok\",\"Data\":[{\"Type\":\"UnloadingMode\",\"Code\":\"1\",\"Name\":\"泵送\"}]}";
        ApiResponse<Category> reply = JSONUtil.fromJson(json, new TypeToken<ApiResponse<Category>>() { });
        assertEquals(1, reply.getStat());
        List<Category> data = reply.getData();
        assertEquals("泵送", data.get(0).getName());
        // The reply's Code field is read through getValue.
        assertEquals("1", data.get(0).getValue());
        // Malformed and empty input give null rather than an exception.
        assertNull(JSONUtil.fromJson("not json", new TypeToken<ApiResponse<Category>>() { }));
        assertNull(JSONUtil.fromJson("", Category.class));
    }
}
