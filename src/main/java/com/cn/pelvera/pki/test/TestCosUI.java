/*
 * Exercises a hardware crypto token through a small Swing window: each button runs one token
 * operation and prints the outcome to standard output. Each click reads the chosen driver name,
 * the chosen key index and the typed password. It then builds a fresh GeneralCoskey and always
 * runs initializeKey, getLabel and openSession in that order before doing its work. On success it
 * calls closeSession, and finalizeKey runs in a finally block on every path. Objects on the token
 * are found by name: "写入密钥对" stores a key pair under "ENCRYPTKey", and "加解密" later reads it back,
 * so the first must run before the second.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.cos.GeneralCoskey;
import com.cn.pelvera.pki.tools.alg.dissym.DissymFactory;
import com.cn.pelvera.pki.tools.alg.sign.SignFactory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A test window for one token; every button handler shares the two combo boxes and the password
 * field declared below.
 */
public class TestCosUI extends JFrame {
	JPanel panel = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();

	/**
	 * Holds the driver names from keyDriver; the selected entry's toString() is what each handler
	 * passes to GeneralCoskey.
	 */
	JComboBox keyCombo = new JComboBox();
	// 密钥序号
	JComboBox keyNoCombo = new JComboBox();
	// 口令
	JTextField pw = new JTextField(10);
	/**
	 * Each entry is passed unchanged to GeneralCoskey as the driver library name, so every button
	 * reaches the same token.
	 */
	private String[] keyDriver = { "ngp11v211", "GfaCosPKCS11" };
	/**
	 * Shown to the user as 1 and 2, but the handlers use getSelectedIndex(), not the shown value,
	 * so picking 1 opens session 0 and picking 2 opens session 1.
	 */
	private Integer[] keyNo = { new Integer(1), new Integer(2) };

	/**
	 * Installs a fresh PKIConfig through PKIInit before the window is built, so the config is in
	 * place before any handler creates a token or factory.
	 */
	public TestCosUI() throws HeadlessException {
		PKIConfig conf = new PKIConfig();
		PKIInit.setConfig(conf);
	
		this.setSize(400, 300);
		this.setResizable(false);
		this.setTitle("TEST COSKEY");
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		init();
	}

	/**
	 * Both combos are filled before the panel is laid out; a JComboBox with this default model
	 * selects its first added item, so getSelectedItem() has a value when a button is first
	 * pressed.
	 */
	public void init() {
		for (int i = 0; i < keyDriver.length; i++) {
			keyCombo.addItem(keyDriver[i]);
		}
		for (int i = 0; i < keyNo.length; i++) {
			keyNoCombo.addItem(keyNo[i]);
		}
		createPanel();
		this.getContentPane().add(panel);

	}

	/**
	 * Lays the controls on a two-column grid: buttons on rows 0 to 2, the driver and index combos
	 * on row 4, the password on row 5 and the flow button on row 6; row 3 is left empty.
	 */
	private void createPanel() {
		panel.setPreferredSize(new Dimension(400, 300));
		panel.setLayout(gridBagLayout1);

		JButton btn1 = new JButton("产生密钥对");
		btn1.addActionListener(new MouseActionListener("产生密钥对"));
		panel.add(btn1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));

		JButton btn2 = new JButton("清空");
		btn2.addActionListener(new MouseActionListener("清空"));
		panel.add(btn2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));

		JButton btn3 = new JButton("签名验证");
		btn3.addActionListener(new MouseActionListener("签名验证"));
		panel.add(btn3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));
		JButton btn5 = new JButton("写入证书");
		btn5.addActionListener(new MouseActionListener("写入证书"));

		panel.add(btn5, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));
		JButton btn4 = new JButton("写入密钥对");
		btn4.addActionListener(new MouseActionListener("写入密钥对"));

		panel.add(btn4, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));
		// The label shown here differs from the command string "加解密"; the handler matches only on
		// the command string, so the label can change freely but the string must stay in step with
		// actionPerformed.
		JButton btn6 = new JButton("写入密钥对加解密");
		btn6.addActionListener(new MouseActionListener("加解密"));

		panel.add(btn6, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));

		panel.add(keyCombo, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));
		panel.add(keyNoCombo, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));
		panel.add(pw, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));
		JButton btn7 = new JButton("流程");
		btn7.addActionListener(new MouseActionListener("流程"));

		panel.add(btn7, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));

	}

	/**
	 * 按钮事件处理类
	 * 
	 */
	class MouseActionListener implements ActionListener {
		/**
		 * Command key compared with equals() in actionPerformed; a value that matches no branch
		 * makes a click do nothing.
		 */
		String optype;

		public MouseActionListener(String optype) {
			this.optype = optype;
		}

		/**
		 * Nothing is carried from one click to the next except what the token itself stores, since
		 * each branch builds its own key object. If any step throws, closeSession is skipped, but
		 * finalizeKey still runs in the finally block.
		 */
		public void actionPerformed(ActionEvent e) {
			String passwd = "";
			int keyno = -1;
			String driver = "";
			if (optype.equals("产生密钥对")) {
				passwd = pw.getText();
				keyno = keyNoCombo.getSelectedIndex();
				driver = keyCombo.getSelectedItem().toString();
				// Generates the signing pair on the token under "GFASIGN"; the sign/verify button
				// depends on this pair existing.
				KeyApi cosApp = new GeneralCoskey(driver);
				try {

					cosApp.initializeKey();
					cosApp.getLabel();
					cosApp.openSession(keyno, passwd);

					// The sign/verify branch selects the same name "GFASIGN" and usage, so both
					// branches must change together.
					cosApp.setName("GFASIGN");

					cosApp.generateKeyPair(KeyApi.KEYUSAGE_SIGNATURE);

					cosApp.closeSession(keyno);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					System.out.println(">>>>>>> FINALLY <<<<<<<< ");
					cosApp.finalizeKey();

				}
			} else if (optype.equals("获取公钥")) {
				passwd = pw.getText();
				keyno = keyNoCombo.getSelectedIndex();
				driver = keyCombo.getSelectedItem().toString();
				KeyApi cosApp = new GeneralCoskey(driver);
				try {

					cosApp.initializeKey();
					cosApp.getLabel();
					cosApp.openSession(keyno, passwd);
					cosApp.setName("GFASIGN");

					PublicKey pub = cosApp.getPublicKey(KeyApi.KEYUSAGE_SIGNATURE);
					System.out.println("--------" + pub);
					cosApp.closeSession(keyno);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					System.out.println(">>>>>>> FINALLY <<<<<<<< ");
					cosApp.finalizeKey();
				}
			}

			else if (optype.equals("签名验证")) {
				passwd = pw.getText();
				keyno = keyNoCombo.getSelectedIndex();
				driver = keyCombo.getSelectedItem().toString();
				KeyApi cosApp = new GeneralCoskey(driver);
				try {

					cosApp.initializeKey();
					cosApp.getLabel();
					cosApp.openSession(keyno, passwd);
					cosApp.setName("GFASIGN");

					// The same bytes are passed to the token's sign call and to the software
					// verify, so the check prints true only when the stored public key matches the
					// signing key.
					String source = "11111";

					// Signs the bytes of "11111" on the device with the signature key. SignFactory
					// then checks the signature off the device with the public key read back from
					// that key.
					byte[] sdata = cosApp.sign(source.getBytes(), KeyApi.KEYUSAGE_SIGNATURE);
					System.out.println("---sign-----" + new String(sdata));
					SignFactory sign = new SignFactory();

					boolean isOK = sign.verify(cosApp.getPublicKey(KeyApi.KEYUSAGE_SIGNATURE), sdata,
							source.getBytes());
					System.out.println("-----verify------ " + isOK);
					cosApp.closeSession(keyno);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					System.out.println(">>>>>>> FINALLY <<<<<<<< ");
					cosApp.finalizeKey();
				}
			} else if (optype.equals("写入密钥对")) {
				passwd = pw.getText();
				keyno = keyNoCombo.getSelectedIndex();
				driver = keyCombo.getSelectedItem().toString();
				// The config is installed again here before DissymFactory is built, right where
				// the software key pair is made.
				PKIConfig conf = new PKIConfig();
				PKIInit.setConfig(conf);
				DissymFactory encrypt = new DissymFactory();
				// This pair is generated in software and then stored for encryption under
				// "ENCRYPTKey", which the encrypt/decrypt branch reads back.
				KeyPair kp = encrypt.genKey();

				KeyApi cosApp = new GeneralCoskey(driver);
				try {

					cosApp.initializeKey();
					cosApp.getLabel();
					cosApp.openSession(keyno, passwd);
					cosApp.setName("ENCRYPTKey");
					// Both halves are written under the same name and usage, which is where the
					// encrypt/decrypt button looks for them.
					cosApp.setPublicKey(KeyApi.KEYUSAGE_ENCRYPT, kp.getPublic());
					cosApp.setPrivateKey(KeyApi.KEYUSAGE_ENCRYPT, kp.getPrivate());

					cosApp.closeSession(keyno);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					System.out.println(">>>>>>> FINALLY <<<<<<<< ");
					cosApp.finalizeKey();
				}
			} else if (optype.equals("清空")) {
				passwd = pw.getText();
				keyno = keyNoCombo.getSelectedIndex();
				driver = keyCombo.getSelectedItem().toString();
				KeyApi cosApp = new GeneralCoskey(driver);
				try {

					cosApp.initializeKey();
					cosApp.getLabel();
					cosApp.openSession(keyno, passwd);
					// removeAll runs only when isEmpty() reports stored objects; it also clears
					// "GFASIGN" and "ENCRYPTKey", so the buttons that use those names need their
					// keys written again afterwards.
					if (!cosApp.isEmpty()) {
						System.out.println("-------cosApp is  NOT Empty -");
						cosApp.removeAll();
						System.out.println("-------cosApp.removeAll() -");
					} else {
						System.out.println("-------cosApp is Empty -");
					}

					cosApp.closeSession(keyno);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					System.out.println(">>>>>>> FINALLY <<<<<<<< ");
					cosApp.finalizeKey();
				}
			}

			else if (optype.equals("加解密")) {
				passwd = pw.getText();
				keyno = keyNoCombo.getSelectedIndex();
				driver = keyCombo.getSelectedItem().toString();
				KeyApi cosApp = new GeneralCoskey(driver);
				try {

					cosApp.initializeKey();
					cosApp.getLabel();
					cosApp.openSession(keyno, passwd);
					cosApp.setName("ENCRYPTKey");
					String source = "123456";
					System.out.println("----source----" + source);
					// Reads the public half stored by the key-pair button; if that button has not
					// run on this token, there is no pair to read.
					PublicKey pk = cosApp.getPublicKey(KeyApi.KEYUSAGE_ENCRYPT);
					System.out.println("----" + "pk" + "----" + pk);
					DissymFactory en = new DissymFactory();
					// Encrypts in software with the stored public key and decrypts on the device
					// with the encryption key. The output reads 123456 only when it has a matching
					// pair.
					byte[] endata = en.encode(pk, source.getBytes());
					System.out
							.println("----encrypt----" + new String(endata));
					byte[] plain = cosApp.decrypt(endata, KeyApi.KEYUSAGE_ENCRYPT);
					System.out.println("----decrypt----" + new String(plain));

					cosApp.closeSession(keyno);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					System.out.println(">>>>>>> FINALLY <<<<<<<< ");
					cosApp.finalizeKey();
				}
			} else if (optype.equals("写入证书")) {
				passwd = pw.getText();
				keyno = keyNoCombo.getSelectedIndex();
				driver = keyCombo.getSelectedItem().toString();
				KeyApi cosApp = new GeneralCoskey(driver);
				try {

					// This branch only opens and closes a session, which checks that the chosen
					// driver, index and password are accepted.
					cosApp.initializeKey();
					cosApp.getLabel();
					cosApp.openSession(keyno, passwd);

					cosApp.closeSession(keyno);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					System.out.println(">>>>>>> FINALLY <<<<<<<< ");
					cosApp.finalizeKey();
				}
			}

			else if (optype.equals("流程")) {
				passwd = pw.getText();
				keyno = keyNoCombo.getSelectedIndex();
				driver = keyCombo.getSelectedItem().toString();
				KeyApi cosApp = new GeneralCoskey(driver);
				try {

					cosApp.initializeKey();
					// In this branch the label result is kept; a null result prints a prompt to
					// insert the key and returns before any session is opened, while the finally
					// block still calls finalizeKey.
					String[] keyStr = cosApp.getLabel();
					if (keyStr == null) {
						System.out.println("请插入用户KEY");
						return;
					}
					cosApp.openSession(keyno, passwd);
					cosApp.setName("test");
					// Clears the token before writing, so the new key pair and certificate under
					// "test" are the only objects stored.
					if (!cosApp.isEmpty()) {
						System.out.println("----- cosApp.removeAll() ---");
						cosApp.removeAll();
					}
					System.out.println("----- 软件产生密钥对 ---");
					PKIConfig conf = new PKIConfig();
					PKIInit.setConfig(conf);
					DissymFactory encrypt = new DissymFactory();
					KeyPair kp = encrypt.genKey();
					cosApp.setPublicKey(KeyApi.KEYUSAGE_ENCRYPT, kp.getPublic());
					cosApp.setPrivateKey(KeyApi.KEYUSAGE_ENCRYPT, kp.getPrivate());
					// readCert returns null when the file cannot be opened or parsed, and that
					// null is passed on as it is.
					cosApp.setCertificate(KeyApi.KEYUSAGE_ENCRYPT, readCert());

					cosApp.closeSession(keyno);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					System.out.println(">>>>>>> FINALLY <<<<<<<< ");
					cosApp.finalizeKey();
				}

			}
		}
	}

	/**
	 * Parses one X.509 certificate from a fixed file path and prints its serial number;
	 * try-with-resources closes the stream even when parsing fails.
	 */
	private Certificate readCert() {
		X509Certificate cert = null;
		try (FileInputStream in = new FileInputStream("E:\\gfa.cer")) {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf.generateCertificate(in);
			System.out.println("@@@@@@@@@@@@@@@@@@@@@@@ "
					+ cert.getSerialNumber());
		} catch (Exception ex1) {
			ex1.printStackTrace();
		}
		return cert;
	}

	/**
	 * Builds the window, which also installs the config, and then makes it visible.
	 */
	public static void main(String args[]) throws HeadlessException {
		TestCosUI testGfaUI1 = new TestCosUI();
		testGfaUI1.show();

	}

}
