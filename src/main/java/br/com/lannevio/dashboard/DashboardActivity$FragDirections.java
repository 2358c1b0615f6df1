/*
 * Static factory for the dashboard's self-navigation action, which wraps its action id in an
 * ActionOnlyNavDirections that carries no arguments.
 */
package br.com.lannevio.dashboard;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class DashboardActivity$FragDirections {
    private DashboardActivity$FragDirections() {}

    public static NavDirections actionDashboardFragmentSelf() {
        return new ActionOnlyNavDirections(R.id.action_dashboard_fragment_self);
    }
}
