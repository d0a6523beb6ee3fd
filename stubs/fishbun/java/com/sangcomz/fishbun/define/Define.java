// Stand-in for FishBun's Define: the picker's request code and result extra.
package com.sangcomz.fishbun.define;

public class Define
{
    /** Request code the picker is started with; its result comes back under it. */
    public static final int ALBUM_REQUEST_CODE = 27;

    /** Result extra: an ArrayList<String> with the paths of the picked images. */
    public static final String INTENT_PATH = "intent_path";
}
