/*
 * Holds shared formats for showing dates and times.
 */
package io.github.dorrario.vrcm.presentation.supports

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.format.DateTimeFormat
import kotlinx.datetime.format.char

internal object TimeFormats {

    /**
     * Gives an ISO date, then a space, then hour, minute and second joined by colons, with no
     * fraction or offset.
     */
    val ISO_LOCAL_DATE_TIME: DateTimeFormat<LocalDateTime> by lazy {
        LocalDateTime.Format {
                date(LocalDate.Formats.ISO)
                char(' ')
                hour()
                char(':')
                minute()
                char(':')
                second()
            }
    }
}
