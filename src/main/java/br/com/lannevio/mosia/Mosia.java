package br.com.lannevio.mosia;

import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradebex.cassi.R;

public class Mosia {

    /**
     * mosiaUserId receives the serialized payload JSON built by InicializadorMosia (ChatActivity)
     * or InicializadorMosiaAtendente (AtendenteActivity).
     */
    public static void startChat(FragmentManager fragManager, Fragment fragment, String mosiaUrl, String mosiaToken, String mosiaUserId, String color
    ) {
        try {
            // KitKat and later open the chat fragment in layoutFrag. It is added to the
            // back stack so Back returns to the previous screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                FragmentTransaction ft = fragManager.beginTransaction();
                Bundle b = new Bundle();
                b.putString("extra_mosia_url",mosiaUrl);
                b.putString("extra_mosia_token",mosiaToken);
                b.putString("extra_mosia_user_id",mosiaUserId);
                b.putString("extra_mosia_color",color);

                fragment.setArguments(b);

                ft.replace(R.id.layoutFrag, fragment);
                ft.addToBackStack(null);
                ft.commit();
            } else {
                // NO_WRAP keeps the Base64 text on one line so it can go into a URL.
                MosiaHelper.createUrl(mosiaUrl, mosiaToken,
                        Base64.encodeToString(mosiaUserId.getBytes("UTF-8"), Base64.NO_WRAP), color, false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
