/*
 * Single callback that CSExitDialog runs when its confirm button is pressed.
 */
package rendavik.cs.com.rendavik.common.http;

public interface CSExitCallback {
    void onExit();
}
