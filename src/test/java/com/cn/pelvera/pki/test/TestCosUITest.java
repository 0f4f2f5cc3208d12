/*
 * Clicks the buttons of a TestCosUI window in a fixed order and checks each effect by opening the
 * same token separately through Fixtures.open. click finds a button by its caption, runs doClick
 * on the event thread and returns what the handler printed. The window is created on that thread
 * and disposed in finally.
 */
package com.cn.pelvera.pki.test;

import static org.junit.jupiter.api.Assertions.*;

import com.cn.pelvera.pki.Fixtures;
import com.cn.pelvera.pki.key.KeyApi;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** COS 密钥盾测试窗口, 每个按钮都作用在所选驱动的令牌上 (需要显示, 见 README) */
class TestCosUITest {
	private TestCosUI ui;

	/** 点击按钮, 返回处理过程打印的内容, 异常堆栈也在内 */
	private String click(String caption) throws Exception {
		for (Component c : ui.panel.getComponents()) {
			if (c instanceof JButton && caption.equals(((JButton) c).getText())) {
				// invokeAndWait blocks until the click's handler returns, so its output is
				// complete when printed returns.
				return Fixtures.printed(() -> SwingUtilities.invokeAndWait(((JButton) c)::doClick));
			}
		}
		throw new AssertionError("no button " + caption);
	}

	/** 用项目自己的类打开同一个令牌 */
	private static KeyApi token(String name) throws Exception {
		return Fixtures.open("0#ngp11v211", "1234", name);
	}

	@Test
	void eachButtonWorksOnTheChosenToken() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ui = new TestCosUI();
			ui.pw.setText("1234");
			ui.setVisible(true);
		});
		try {
			click("清空");
			assertTrue(token("").isEmpty());

			click("产生密钥对");
			assertNotNull(token("GFASIGN").getPublicKey(KeyApi.KEYUSAGE_SIGNATURE));
			assertTrue(click("签名验证").contains("-----verify------ true"));

			click("写入密钥对");
			List labels = token("").getLabelOfUsedKeyContainer();
			assertTrue(labels.containsAll(Arrays.asList("GFASIGN_SI", "ENCRYPTKey_EN")), labels.toString());
			assertTrue(click("写入密钥对加解密").contains("----decrypt----123456"));

			assertFalse(click("写入证书").contains("Exception"));
			// Writing the certificate adds no container, so the count stays at the two labels from
			// before.
			assertEquals(2, token("").getLabelOfUsedKeyContainer().size());

			click("流程");
			assertEquals(Arrays.asList("test_EN"), token("").getLabelOfUsedKeyContainer());
			// Clearing again leaves the token empty for later runs.
			click("清空");
			assertTrue(token("").isEmpty());
		} finally {
			SwingUtilities.invokeAndWait(ui::dispose);
		}
	}
}
