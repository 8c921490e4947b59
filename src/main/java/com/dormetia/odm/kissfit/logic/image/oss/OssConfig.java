/*
 * Static settings for the object storage client: the endpoint OssManager uses when building its
 * client, two host names, and access values read through ClientConfigJNI when the class loads.
 */
package com.dormetia.odm.kissfit.logic.image.oss;

import com.fenvatia.scale.logic.config.ClientConfigJNI;

public class OssConfig {

    /** The system property kissfit.ossEndpoint, when set, replaces it. */
    public static String endpoint = System.getProperty("kissfit.ossEndpoint", "oss-us-east-1.aliyuncs.com");
    public static String bucketEndpoint = "upload-bucket.example";
    public static String imageHost = "images.example";
    public static String accessId = ClientConfigJNI.ossAccessId();
    public static String accessKey = ClientConfigJNI.ossAccessKey();

}
