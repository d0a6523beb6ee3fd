// Stand-in for FishBun's FishBun: starts the image picker.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;

import com.sangcomz.fishbun.define.Define;

/**
 * Picks images through the system picker (PickerActivity). The colours, the album button, the
 * camera button and closing at the limit belong to FishBun's own album screen; the system picker
 * has none of them, so those settings are taken and left unused. The result arrives in the
 * activity's onActivityResult under Define.ALBUM_REQUEST_CODE.
 */
public class FishBun
{
    private final Activity activity;
    private int pickerCount = 1;

    private FishBun(Activity activity)
    {
        this.activity = activity;
    }

    public static FishBun with(Activity activity)
    {
        return new FishBun(activity);
    }

    public FishBun setActionBarColor(int actionBarColor, int statusBarColor)
    {
        return this;
    }

    public FishBun setPickerCount(int pickerCount)
    {
        this.pickerCount = pickerCount;
        return this;
    }

    public FishBun setButtonInAlbumActivity(boolean button)
    {
        return this;
    }

    public FishBun setCamera(boolean camera)
    {
        return this;
    }

    public FishBun setReachLimitAutomaticClose(boolean close)
    {
        return this;
    }

    public void startAlbum()
    {
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra(PickerActivity.EXTRA_PICKER_COUNT, pickerCount);
        activity.startActivityForResult(intent, Define.ALBUM_REQUEST_CODE);
    }
}
