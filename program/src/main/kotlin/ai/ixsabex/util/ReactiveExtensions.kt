/*
 * Reshapes Reactor streams: token streams become sentences or turn windows, a fallback can be
 * inserted when the first element is late, and bytes move between InputStreams, byte arrays and
 * Spring DataBuffers, regrouped into fixed-size blocks or one block. The process and convertTo
 * functions pipe a byte flux into an external command's stdin and merge its stdout back as byte
 * arrays, with convertTo building an ffmpeg command line for each audio type. A map helper caches
 * the value a Mono factory emits.
 */
package ai.ixsabex.util

import ai.ixsabex.audio.AudioFileType
import ai.ixsabex.text.TextSplitter
import ai.ixsabex.text.sentenceSeparators
import ai.ixsabex.type.Action
import ai.ixsabex.type.Text
import ai.ixsabex.type.Token
import org.reactivestreams.Publisher
import org.springframework.core.io.buffer.DataBuffer
import org.springframework.core.io.buffer.DataBufferUtils
import org.springframework.core.io.buffer.DefaultDataBuffer
import org.springframework.core.io.buffer.DefaultDataBufferFactory
import reactor.core.publisher.Flux
import reactor.core.publisher.Mono
import reactor.core.scheduler.Scheduler
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.util.concurrent.TimeoutException

fun Flux<out Token>.toSentences(): Flux<Text> = TextSplitter.segments(this, sentenceSeparators)

/**
 * windowUntil ends a window after the matching element, so it stays last in its window; e.g.
 * tokens "Hi", "there." with separator "." form one window [Hi, there.]. Any Action, a
 * '#'-prefixed token or a separator-ending token closes a window, and empty tokens never do.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> Flux<T>.toTurnElements(transcriptSeparators: List<String>): Flux<Flux<T>> =
    windowUntil { element ->
        when (element) {
            is Action -> true
            is Token -> if (element.text.isEmpty()) false else
                element.text.startsWith('#') || transcriptSeparators.any { element.text.endsWith(it) }
            else -> false
        }
    }.map { it.map { element ->
        when (element) {
            is Token -> {
                var text = element.text
                // Only separators longer than one character are stripped: with [".", "\n\n"],
                // "end.\n\n" becomes "end." and keeps its period. Separators are tried in list
                // order, so a later one can match the end left by an earlier removal.
                transcriptSeparators.filter { it.length > 1 }.forEach { separator ->
                    if (text.endsWith(separator)) {
                        // Only the trailing separator is removed; one inside the token stays.
                        text = text.removeSuffix(separator)
                    }
                }
                // The cast is unchecked and holds only when T accepts a Token.
                Token(text) as T
            }
            else -> element
        }
    }}

/**
 * The publisher bounds only the wait for the first element; later elements have no timeout. Errors
 * other than TimeoutException are passed on unchanged.
 */
fun <T> Flux<T>.onTimeout(firstTimeout: Publisher<*>, output: () -> Flux<T>): Flux<T> =
    timeout(firstTimeout).onErrorResume {  error ->
        if (error is TimeoutException)
            // The fallback output is emitted first, then this flux is subscribed again from the
            // start.
            output().concatWith(this) else Flux.error(error)
    }

/**
 * Lets `a + b` concatenate; b is subscribed only after a completes.
 */
operator fun <T> Flux<T>.plus(another: Publisher<out T>): Flux<T> = concatWith(another)

/**
 * Converts an InputStream to a Flux of fixed-size DataBuffers.
 *
 * @param size The size of each DataBuffer in bytes
 * @return A Flux of DataBuffer objects, each containing at most `size` bytes
 */
fun InputStream.toFixedSizedDataBuffers(size: Int): Flux<DataBuffer> =
    DataBufferUtils.readByteChannel({
        // readByteChannel closes this channel when reading ends, which also closes the stream.
        Channels.newChannel(this)
    }, DefaultDataBufferFactory.sharedInstance, size)

/**
 * Each array is copied into a buffer of exactly its size; the subscriber must release these
 * buffers.
 */
fun Flux<ByteArray>.toDataBuffers(): Flux<DefaultDataBuffer> =
    map { bytes -> DefaultDataBufferFactory.sharedInstance.allocateBuffer(bytes.size).also { dataBuffer ->
        dataBuffer.write(bytes)
    }}

fun Flux<ByteArray>.toFixedSizeBlocks(size: Int): Flux<ByteArray> =
    Flux.create { sink ->
        var buffer = ByteBuffer.allocate(size)
        // A single ByteBuffer is reused across chunks; e.g. size 4 with chunks of 3 and 3 bytes
        // emits one 4-byte block and, on completion, a 2-byte remainder. Cancelling the blocks
        // disposes the subscription to this flux.
        sink.onDispose(this@toFixedSizeBlocks.subscribe(
            { chunk ->
                var offset = 0
                // One chunk can span several blocks: with size 4, 3 bytes buffered and a 5-byte
                // chunk, 1 byte completes a block, then the 4 remaining bytes fill and emit
                // another.
                while (offset < chunk.size) {
                    val remainingSpace = buffer.remaining()
                    val bytesToCopy = minOf(remainingSpace, chunk.size - offset)
                    buffer.put(chunk, offset, bytesToCopy)
                    offset += bytesToCopy
                    // If the buffer is full, flip it, get the data, reset it, and continue
                    if (!buffer.hasRemaining()) {
                        buffer.flip()
                        // A fresh array per block keeps emitted blocks from being overwritten when
                        // the buffer is reused.
                        val resultArray = ByteArray(size)
                        buffer.get(resultArray)
                        sink.next(resultArray)
                        buffer.clear()
                    }
                }
            },
            { error -> sink.error(error) },
            {
                // Send any remaining data in the buffer
                if (buffer.position() > 0) {
                    buffer.flip()
                    val remaining = ByteArray(buffer.remaining())
                    buffer.get(remaining)
                    sink.next(remaining)
                }
                sink.complete()
            }
        ))
    }

fun Flux<DataBuffer>.toByteArrays(): Flux<ByteArray> =
    map { dataBuffer ->
        ByteArray(dataBuffer.readableByteCount()).also {
            // The bytes are copied out before the buffer is released, so the emitted arrays stay
            // valid afterwards.
            dataBuffer.read(it)
            DataBufferUtils.release(dataBuffer)
        }
    }

/**
 * collectList keeps every chunk in memory until completion; an empty flux yields an empty array,
 * and [1,2],[3] yields [1,2,3].
 */
fun Flux<ByteArray>.toOneBlock(): Mono<ByteArray> = collectList().map { byteArrays ->
    // Calculate total size of all chunks
    val totalSize = byteArrays.sumOf { it.size }

    // Create final array with exact total size
    val result = ByteArray(totalSize)

    // Copy all chunks into the final array
    var currentPosition = 0
    byteArrays.forEach { bytes ->
        bytes.copyInto(result, currentPosition, 0, bytes.size)
        currentPosition += bytes.size
    }
    result
}

/**
 * A null stored value counts as missing. On a miss the value is stored only when the Mono emits,
 * so an empty Mono stores nothing.
 */
fun <K, V> MutableMap<K, V>.getOrPutMono(key: K, defaultValue: () -> Mono<V>): Mono<V> {
    val value = get(key)
    return if (value != null) {
        Mono.just(value)
    } else {
        defaultValue().doOnNext { put(key, it) }
    }
}

fun Flux<ByteArray>.process(command: String, scheduler: Scheduler, logger: Logger): Flux<ByteArray> {
    val bufferFactory = DefaultDataBufferFactory.sharedInstance
    // The command is split on single spaces, so no argument can contain a space, and the process
    // starts when this function is called, not on subscription.
    val process = ProcessBuilder(command.split(" ")).start().also {
        logger.info("Process #${it.pid()} started command '$command'")
    }
    // Written buffers are mapped to an empty Mono, so the writing side contributes only completion
    // or errors to the merged output.
    val writeBuffers = DataBufferUtils.write(map { bufferFactory.wrap(it) }, process.outputStream).subscribeOn(scheduler).flatMap { dataBuffer ->
        logger.debug("Process #${process.pid()} writing ${dataBuffer.readableByteCount()} byte(s)")
        Mono.empty<ByteArray>()
    }.doOnComplete {
        logger.info("Process #${process.pid()} writing completed")
        // Closing stdin gives the command end of input, letting it finish and close stdout.
        process.outputStream.close()
    }
    val readBuffers = DataBufferUtils.readInputStream({process.inputStream}, bufferFactory, 8*1024)
    val reads = readBuffers.map {
        ByteArray(it.readableByteCount()).also { byteArray ->
            logger.debug("Process #${process.pid()} reading ${byteArray.size} byte(s)")
            it.read(byteArray)
        }
    }.doOnComplete {
        logger.debug("Process #${process.pid()} reading completed")
    }.subscribeOn(scheduler)
    // Both sides run concurrently on the scheduler; the output completes only after writing and
    // reading both complete, and a still-running process is destroyed on completion, error or
    // cancellation.
    return Flux.merge(writeBuffers, reads).doFinally {
        if (process.isAlive) {
            logger.info("Process #${process.pid()} destroy")
            process.destroy()
        }
    }
}

/**
 * ffmpeg reads from pipe:0 (stdin) and writes to "-" (stdout); inputModification is placed before
 * -i so it acts as input options. An unsupported type throws when convertTo is called, before any
 * process starts.
 */
fun Flux<ByteArray>.convertTo(audioFileType: AudioFileType, ffmpegPath: String, scheduler: Scheduler, logger: Logger, inputModification: String = "") =
    process("$ffmpegPath -hide_banner -loglevel quiet${if (inputModification.isNotBlank()) " $inputModification" else ""} -i pipe:0 -codec:a ${
        when (audioFileType) {
            AudioFileType.pcm -> "pcm_s16le -ar 24000 -f s16le"
            AudioFileType.alaw -> "pcm_alaw -ar 8k -ac 1 -f alaw"
            AudioFileType.mulaw -> "pcm_mulaw -ar 8k -ac 1 -f mulaw"
            AudioFileType.mp3 -> "libmp3lame -ab 192k -ac 1 -f mp3"
            else -> error("Unsupported conversion of audio flux to $audioFileType format")
        }
    } -", scheduler, logger)
