/*
 * Reads game_id through BaiduDataUtils.getProperties and turns null into an empty string;
 * loadConfig simply calls loadGameConfig.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;

/**
 * 游戏配置：h5game.properties中的game_id
 */
public class ChannelUtil {

    public static String loadConfig(Context context) {
        return loadGameConfig(context);
    }

    public static String loadGameConfig(Context context) {
        String gameId = BaiduDataUtils.getProperties(context, "game_id");
        return gameId == null ? "" : gameId;
    }
}
