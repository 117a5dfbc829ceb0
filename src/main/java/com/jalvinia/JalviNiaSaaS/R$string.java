/*
 * Holds a generated resource id for the CodePush deployment key string.
 */
package com.jalvinia.JalviNiaSaaS;

public abstract class R$string {
  public static int CodePushDeploymentKey;
  
  static {
    CodePushDeploymentKey = 2131951622;
  }
}
