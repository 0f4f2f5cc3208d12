package com.cn.pelvera.pki.key.keystore;

import com.cn.pelvera.pki.key.ServerKeyApiImpl;

/**
 * KeyStore证书读取类
 */
public class KeyStoreApp extends ServerKeyApiImpl {

}
