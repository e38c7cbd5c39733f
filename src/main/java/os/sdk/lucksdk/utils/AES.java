package os.sdk.lucksdk.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * NOT a working decoder. The SDK's luckInfo.json config is AES-encrypted and, by the project's
 * rule, hidden from readers: no key is here, no luckInfo.json is shipped, and decrypt decodes
 * nothing. It always refuses with InvalidKeyException, one of the checked exceptions LuckMgr
 * catches, so LuckConfig.config stays unset and event names keep an empty prefix.
 */
public class AES {

    public static String decrypt(String content) throws NoSuchAlgorithmException, InvalidKeyException,
            NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException,
            InvalidAlgorithmParameterException {
        throw new InvalidKeyException("no key: luckInfo.json is not decoded in this build");
    }
}
