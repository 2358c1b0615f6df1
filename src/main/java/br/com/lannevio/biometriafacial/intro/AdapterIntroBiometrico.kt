/*
 * Pager adapter for the intro pages of facial biometric enrolment. Each page is a fragment built
 * from the title, info text and image at the same position.
 */
package br.com.lannevio.biometriafacial.intro

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.bradebex.cassi.R

class AdapterIntroBiometrico (ctx: Context, fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {

    private val titlesBiometria: Array<String> =
        ctx.resources.getStringArray(R.array.section_titles_intro_biometria)
    private val infoBiometria: Array<String> =
        ctx.resources.getStringArray(R.array.section_info_intro_biometria)

    private val imagesBiometria = mutableListOf(
        R.drawable.ic_img_bio1,
        R.drawable.ic_img_bio2,
        R.drawable.ic_img_bio3
    )

    /**
     * The state pager may destroy pages and call this again to rebuild them.
     */
    override fun getItem(position: Int): Fragment {
        return IntroCadastroBiometricoFragment.newInstance(
            titlesBiometria[position],
            infoBiometria[position],
            imagesBiometria[position]
        )
    }

    override fun getCount(): Int {
        // The count is fixed at 3, so both string arrays need at least three entries, or getItem
        // throws.
        return 3
    }

}
