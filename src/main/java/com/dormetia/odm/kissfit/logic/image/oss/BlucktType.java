/*
 * Upload categories; OssManager.dataUpload acts only on avatar.
 */
package com.dormetia.odm.kissfit.logic.image.oss;

public enum BlucktType {
  avatar,
  main,
  card,
  userInfoBg,
  topics_batch,
  topics,
}
