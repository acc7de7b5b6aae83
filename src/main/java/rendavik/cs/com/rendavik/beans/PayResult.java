/*
 * Reads name={value} pairs from a raw payment result and keeps only resultStatus and result; a
 * field that is absent stays null.
 */
package rendavik.cs.com.rendavik.beans;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回结果 resultStatus={..};result={..};memo={..}
 */
public class PayResult {
    /**
     * A value runs to the first } that is followed by ;name={ or by the end of input, so in
     * resultStatus={1};result={a}b};memo={} the result is a}b.
     */
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        Matcher matcher = FIELD.matcher(rawResult);
        while (matcher.find()) {
            if ("resultStatus".equals(matcher.group(1))) {
                resultStatus = matcher.group(2);
            } else if ("result".equals(matcher.group(1))) {
                result = matcher.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
