/*
 * Wraps a payment result map and copies three of its entries into fields.
 */
package app.core;

import java.util.Map;

/**
 * 支付结果：从支付返回的 Map 中读取 resultStatus、result 和 memo
 */
public class PayResult {
    public Map<String, String> rawResult;
    public String resultStatus;
    public String result;
    public String memo;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * Must run before getResultStatus or any field is read, because until then every field is
     * null; a key missing from the map also leaves its field null.
     */
    public void parseResult() {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
