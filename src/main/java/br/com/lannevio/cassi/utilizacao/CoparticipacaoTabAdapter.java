/*
 * Pager adapter with a single tab for the chosen period's statement. Each getItem call builds a
 * new UtilizacaoFragment that carries the same CoparticipacaoTO as a serializable argument. The
 * tab title comes from a string resource read through the activity.
 */
package br.com.lannevio.cassi.utilizacao;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.com.lannevio.coparticipacao.CoparticipacaoTO;

import com.bradebex.cassi.R;

/**
 * Abas do extrato do período escolhido: a de utilização (UtilizacaoFragment), que recebe o extrato
 * em "coparticipacaoTOParam".
 */
public class CoparticipacaoTabAdapter extends FragmentStatePagerAdapter {

    private final Activity activity;
    private final CoparticipacaoTO coparticipacaoTO;

    public CoparticipacaoTabAdapter(Activity activity, FragmentManager fm, CoparticipacaoTO coparticipacaoTO) {
        // Only the fragment of the visible page moves to RESUMED; the others stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
        this.coparticipacaoTO = coparticipacaoTO;
    }

    @Override
    public Fragment getItem(int position) {
        UtilizacaoFragment fragment = new UtilizacaoFragment();
        Bundle args = new Bundle();
        args.putSerializable("coparticipacaoTOParam", coparticipacaoTO);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // With one page, position is always 0 in getItem and getPageTitle.
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(R.string.aba_utilizacao);
    }
}
