/*
 * 替身 (stand-in): JDK 8 的 sun.misc.BASE64Encoder, JDK 9 起已移除.
 * 只有本项目调用的成员, 交由 java.util.Base64 的 MIME 编码器完成, 每行 76 个字符.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] data) {
		return new String(Base64.getMimeEncoder(76, new byte[] { '\n' }).encode(data));
	}
}
