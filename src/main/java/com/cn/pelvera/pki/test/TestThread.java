/*
 * Repeats a device key lifecycle on a background thread until a hundred runs or the first failure.
 * main installs a default PKIConfig in the shared PKIInit holder and starts the thread. run calls
 * gfaseal in a loop, and gfaseal advances iCount and returns OK or ERROR. iCount is tested before
 * the result, so the loop stops after the hundredth call even when that call failed, and it stops
 * earlier on the first ERROR.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;

public class TestThread
  extends Thread {

  /**
   * Incremented at the start of each gfaseal call, before any device work, so failed runs are
   * counted too.
   */
  public int iCount = 0;

  public static void main(String[] args)
  {
    PKIInit.setConfig(new PKIConfig());
    TestThread seal =new TestThread();
    seal.start();
  }

  @Override
  public  void run() {
    String result = "OK";
    while (true) {
      System.out.println("\n....... run() ......." + (iCount + 1));
      result = gfaseal();
      if (iCount == 100) {
        System.out.println("FINISH............");
        break;
      }
      try {
        if (!result.equals("ERROR")) {
          System.out.println("OK..............." + iCount);
        }
        else {
          System.out.println("ERROR............" + iCount);
          break;
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  private String testSeal() {

    iCount++;
    return "OK";
  }

  /**
   * Each call creates a fresh key object and runs open, clear, generate, check, remove and check
   * again on the storage usage.
   */
  private String gfaseal() {
    iCount++;
    try {
      KeyApi key = KeyFactory.createKey(KeyFactory.GFASEAL);
      System.out.println("\n ------------  动态文件 OK -----------------" +
                         iCount);

      key.initializeKey();
      key.getLabel();
      key.openSession(0, "1234");
      System.out.println(" ------------  初始化 OK -----------------" +
                         iCount);
      // removeAll is called only when isEmpty reports false.
      if (!key.isEmpty()) {
        key.removeAll();
        System.out.println("\n ------------  清空 OK -----------------" +
                           iCount);
      }
      key.setName("BIT");
      System.out.println(
          "\n ------------  设置密钥对标识 OK -----------------" + iCount);

      key.generateKeyPair(KeyApi.KEYUSAGE_STORAGE);
      System.out.println(" ------------  产生密钥对 OK -----------------" +
                         iCount);

      if (key.isObjectExist(KeyApi.KEYUSAGE_STORAGE))
        System.out.println(
            " ------------ 密钥对存在 OK -----------------" + iCount);
      else
        System.out.println(
            " ------------ 密钥对存在 FALSE -----------------" + iCount);

      key.removeObject(KeyApi.KEYUSAGE_STORAGE);
      System.out.println(" ------------  删除密钥对  -----------------" +
                         iCount);
      // After removal the messages are reversed: an object still present is reported as FALSE and
      // its absence as OK.
      if (key.isObjectExist(KeyApi.KEYUSAGE_STORAGE))
        System.out.println(
            " ------------ 密钥对存在 FALSE -----------------" + iCount);
      else
        System.out.println(
            " ------------ 密钥对 不 存在 OK -----------------" + iCount);

      key.finalizeKey();
      System.out.println("\n ------------  关闭 OK -----------------" +
                         iCount);
      return "OK";
    }
    catch (Exception ex) {
      // An exception at any step skips finalizeKey and returns ERROR, and run then stops after
      // printing it.
      ex.printStackTrace();
      return "ERROR";
    }
  }

}
