/*
 * Turns a response into a value only on status 200, and otherwise throws VRCApiException with the
 * status description, code and body text. The checkSuccessResult forms wrap this in runCatching,
 * so failures from the check, the mapping or deserializing come back as a failed Result. The
 * checkSuccess forms let them propagate.
 */
package io.github.dorrario.vrcm.network.extensions

import io.github.dorrario.vrcm.network.supports.VRCApiException
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

/**
 * Mapping runs only on status 200.
 */
suspend inline fun <reified T> HttpResponse.checkSuccessResult(
    mapping: HttpResponse.() -> T
): Result<T> {
    return runCatching {
        // Only 200 passes, so a 201 or a 204 fails too.
        if (status.value != 200) {
            throw VRCApiException(
                description = status.description,
                code = status.value,
                bodyText = bodyAsText()
            )
        } else {
            // Runs with the response as receiver.
            mapping()
        }
    }
}

suspend inline fun <reified T> HttpResponse.checkSuccessResult(): Result<T> {
    return runCatching {
        if (status.value != 200) {
            throw VRCApiException(
                description = status.description,
                code = status.value,
                bodyText = bodyAsText()
            )
        } else {
            body<T>()
        }
    }
}

suspend inline fun <reified T> HttpResponse.checkSuccess(mapping: HttpResponse.() -> T): T {
    if (status.value == 200) {
        return mapping()
    } else {
        throw VRCApiException(
            description = status.description,
            code = status.value,
            bodyText = bodyAsText()
        )
    }
}

suspend inline fun <reified T> HttpResponse.checkSuccess(): T {
    if (status.value == 200) {
        // Deserialization errors reach the caller here.
        return body()
    } else {
        throw VRCApiException(
            description = status.description,
            code = status.value,
            bodyText = bodyAsText()
        )
    }
}
