/*
 * Wraps one fragment as a no-argument function that returns that same fragment on every call.
 */
package br.com.lannevio.dashboard.ui

import androidx.fragment.app.Fragment

class FragmentOwnerProducer(private val viewModelsFragment: Fragment) : () -> Fragment {
    override fun invoke() = viewModelsFragment
}
