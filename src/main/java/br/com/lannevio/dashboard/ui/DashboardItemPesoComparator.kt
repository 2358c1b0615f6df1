/*
 * Used to sort dashboard items so the largest peso comes first.
 */
package br.com.lannevio.dashboard.ui

import br.com.lannevio.to.ConfiguracaoTO
import java.util.Comparator

// Orders dashboard items by descending peso
class DashboardItemPesoComparator : Comparator<ConfiguracaoTO.DashboardItem> {
    override fun compare(first: ConfiguracaoTO.DashboardItem, second: ConfiguracaoTO.DashboardItem): Int {
        // Swapping the arguments reverses the order: peso 5 versus 3 gives a positive result, so 3
        // sorts after 5.
        return compareValues(second.peso, first.peso)
    }
}
