/*
 * A plain bean that fastjson fills from each reply. Callers read result.code, where 0 means
 * success, and take data as an untyped Object to parse further.
 */
package com.dormetia.odm.kissfit.logic.network;

/**
 * The server's reply envelope: {"result":{"code":0,"msg":""},"data":...}. fastjson turns an object
 * or array in data into a JSONObject or JSONArray, whose toString is the JSON text again.
 */
public class ResultEntity {
    private ResultStatus result;
    /**
     * Untyped because each endpoint puts a different shape here; it stays null when the reply has
     * no data field.
     */
    private Object data;

    public ResultStatus getResult() {
        return result;
    }

    public void setResult(ResultStatus result) {
        this.result = result;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Bound from the nested result object; code stays 0 and msg stays null when the server leaves
     * them out.
     */
    public static class ResultStatus {
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        @Override
        public String toString() {
            return "ResultStatus{code=" + code + ", msg='" + msg + "'}";
        }
    }
}
