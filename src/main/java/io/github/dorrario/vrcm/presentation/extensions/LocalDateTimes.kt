/*
 * Formats date-times relative to the current local date and time: today shows only hour:minute,
 * other dates add month/day, and other years also add the year; simpleFormat gives year-month-day.
 */
package io.github.dorrario.vrcm.presentation.extensions

import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format
import kotlinx.datetime.format.char
import kotlinx.datetime.toLocalDateTime

inline val LocalDateTime.ignoredFormat
    get() = format(LocalDateTime.Format {
        // The current time is read on each getter call, so the result changes with the clock.
        val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        if (now.year != this@ignoredFormat.year) {
            year()
            char('/')
        }
        // For example, 2024-03-05 09:07 reads "03/05 09:07" on 2024-03-06 and "2024/03/05 09:07"
        // in 2025.
        if (now.year != this@ignoredFormat.year || now.month != this@ignoredFormat.month || now.dayOfMonth != this@ignoredFormat.dayOfMonth){
            monthNumber()
            char('/')
            dayOfMonth()
            char(' ')
        }
        hour()
        char(':')
        minute()

    })

inline val LocalDate.simpleFormat
    get() = format(LocalDate.Format {
        year()
        char('-')
        monthNumber()
        char('-')
        dayOfMonth()
    })
