/*
 * 替身 (stand-in): JDK 8 的 sun.misc.BASE64Decoder, JDK 9 起已移除.
 * 只有本项目调用的成员, 交由 java.util.Base64 的 MIME 解码器完成, 忽略换行.
 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String data) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
