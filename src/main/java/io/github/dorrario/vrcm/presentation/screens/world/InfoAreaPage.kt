/*
 * Renders one pager page of info cards. The page's slice of infoCards is split into at most two
 * rows of up to cardsPerRow cards, and InfoItemBlock draws each card at itemSize. Only the first 2
 * × cardsPerRow cards of a slice are ever drawn.
 */
package io.github.dorrario.vrcm.presentation.screens.world

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import kotlin.Triple
import kotlin.math.min

//region 顶部统计信息区域
internal class InfoAreaPage(
    private val cardsPerPage: Int,
    private val infoCards: List<Triple<ImageVector, String, String>>,
    private val cardsPerRow: Int,
    private val itemSize: Long
) : @Composable (PagerScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: PagerScope, page: Int) = with(scope) {
        // Page p starts at p × cardsPerPage; for example, with 6 cards per page, page 1 starts at
        // index 6.
        val startIndex = page * cardsPerPage
        // Clamps the last page: with 10 cards and 6 per page, page 1 ends at 10 and holds 4 cards.
        val endIndex = min(startIndex + cardsPerPage, infoCards.size)
        // A startIndex past infoCards.size makes this subList throw, so page must stay within the
        // card count.
        val infoCardsList = infoCards.subList(startIndex, endIndex)
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // 两行
            val firstRowEndIndex = min(startIndex + cardsPerRow, endIndex)
            // The first row takes up to cardsPerRow cards; with 4 cards and 3 per row it covers
            // the first 3.
            if (startIndex < firstRowEndIndex) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Row bounds are global indices, so subtracting startIndex maps them into
                    // infoCardsList.
                    infoCardsList.subList(0, firstRowEndIndex - startIndex).forEach { (icon, label, value) ->
                        InfoItemBlock(
                            size = itemSize,
                            icon = icon,
                            label = label,
                            value = value
                        )
                    }
                }
            }
            // The second row continues from the first row's end; in the example it gets the one
            // remaining card.
            val secondRowEndIndex = min(firstRowEndIndex + cardsPerRow, endIndex)
            // Skips the second row when every card on the page already fit in the first.
            if (firstRowEndIndex < secondRowEndIndex) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    infoCardsList.subList(firstRowEndIndex - startIndex, secondRowEndIndex - startIndex)
                        .forEach { (icon, label, value) ->
                            InfoItemBlock(
                                size = itemSize,
                                icon = icon,
                                label = label,
                                value = value
                            )
                        }
                }
            }
        }
    }
}
//endregion
