/*
 * Holds the app credentials and user id that ChatClient sends with AUTH and every request URL,
 * plus fixed timing: TIMEOUT is 30 000 ms and HEART_TIME 15 000 ms. getUid throws ClientException
 * rather than returning a null uid.
 */
package app.chat.client;

public class SdkConfig {
    static final long HEART_TIME = 15 * 1000L;
    static final long TIMEOUT = 30 * 1000L;

    public String appId;
    public String appSecret;
    public String uid;
    public static SdkConfig instance;

    public SdkConfig() {
    }

    public String getUid() {
        if (uid != null) {
            return uid;
        }
        throw new ClientException("uid is null");
    }

    @Override
    public String toString() {
        return "SdkConfig{" +
                "appid='" + appId + '\'' +
                ", appsecret='" + appSecret + '\'' +
                ", uid='" + uid + '\'' +
                ", dataAddr=" + null +
                ", heartTime=" + HEART_TIME +
                ", timeout=" + TIMEOUT +
                '}' + super.toString();
    }
}
