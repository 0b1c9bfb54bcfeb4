/*
 * Reactor helpers for token, byte and process streams. Tokens are split into sentences or into
 * turn windows. Byte fluxes are read from input streams, and can be cut into fixed blocks, joined
 * into one array, or piped through a started command; convertTo uses that command pipe to run
 * ffmpeg with a codec chosen per audio type. onTimeout and plus join fluxes, and copyTo forwards
 * each signal into a sink.
 */
package ai.ixsabex.util

import ai.ixsabex.audio.AudioFileType
import ai.ixsabex.text.TextSplitter
import ai.ixsabex.text.sentenceSeparators
import ai.ixsabex.type.Action
import ai.ixsabex.type.Token
import org.reactivestreams.Publisher
import org.springframework.core.io.buffer.DataBufferUtils
import org.springframework.core.io.buffer.DefaultDataBufferFactory
import reactor.core.publisher.Flux
import reactor.core.publisher.FluxSink
import reactor.core.publisher.Mono
import reactor.core.scheduler.Scheduler
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.util.concurrent.TimeoutException

fun Flux<Token>.toSentences()
  = TextSplitter.segments(this, sentenceSeparators)

// A turn element window ends at an action, a '#' token or a token ending with one of the transcript separators
fun Flux<Any>.toTurnElements(transcriptSeparators: List<String>) = windowUntil { element ->
  when (element) {
    is Token -> when {
      // Empty tokens never close a window; windowUntil keeps the closing element as the last one
      // in its window.
      element.text.isEmpty() -> false
      element.text.startsWith('#') -> true
      transcriptSeparators.any{ element.text.endsWith(it) } -> true
      else -> false
    }
    is Action -> true
    else -> false
  }
}.map {
  it.map {
    when (it) {
      is Token -> {
        var text = it.text
        transcriptSeparators.forEach { separator ->
          if (separator.length > 1 && text.endsWith(separator))
            // Only multi-character separators are stripped, and replace removes every occurrence:
            // with "..", "a..b.." becomes "ab". Single-character separators stay in the token.
            text = text.replace(separator, "")
        }
        Token(text)
      }
      else -> it
    }
  }
}

// On timeout the output flux is emitted first, followed by the original flux
fun <T> Flux<T>.onTimeout(firstTimeout: Publisher<*>, output: () -> Flux<T>): Flux<T> =
  timeout(firstTimeout).onErrorResume {
    // The timeout covers only the first element. After output completes, this flux is subscribed
    // again, so a cold source starts over.
    when (it) {
      is TimeoutException -> output() + this
      else -> Flux.error(it)
    }
  }

/**
 * Subscribes at once. This source alone completes or fails the sink, so a sink shared by several
 * sources ends with whichever finishes first.
 */
fun Flux<*>.copyTo(target: FluxSink<Any>) = subscribe({ target.next(it) }, { target.error(it) }, { target.complete() })
fun Mono<*>.copyTo(target: FluxSink<Any>) = subscribe({ target.next(it) }, { target.error(it) }, { target.complete() })

/**
 * Lets a + b concatenate; b is subscribed only after a completes.
 */
operator fun <T> Flux<T>.plus(another: Publisher<out T>) = concatWith(another)

fun InputStream.toFlux(bufferSize: Int = 65536) = DataBufferUtils.readByteChannel({ Channels.newChannel(this) }, DefaultDataBufferFactory.sharedInstance, bufferSize).map { buffer ->
  val data = ByteArray(buffer.readableByteCount())
  // The bytes are copied out before release, so the emitted array does not depend on the released
  // buffer.
  buffer.read(data)
  DataBufferUtils.release(buffer)
  data
}

// Re-chunks the byte arrays into blocks of the given size; the last block may be shorter
fun Flux<ByteArray>.toFixedBlocks(size: Int): Flux<ByteArray> {
  return Flux.create { sink ->
    val buffer = ByteBuffer.allocate(size)
    // Cancelling the blocks disposes the subscription to this flux.
    sink.onDispose(subscribe({ data ->
      var offset = 0
      while (offset < data.size) {
        val remainingSpace = buffer.remaining()
        // With size 4, 3 bytes buffered and a 5-byte array, 1 byte completes one block, the next 4
        // fill another, and the buffer ends empty.
        val bytesToCopy = minOf(remainingSpace, data.size - offset)
        buffer.put(data, offset, bytesToCopy)
        offset += bytesToCopy
        if (!buffer.hasRemaining()) {
          buffer.flip()
          val fixedBlock = ByteArray(size)
          buffer.get(fixedBlock)
          sink.next(fixedBlock)
          buffer.clear()
        }
      }
    }, {
      sink.error(it)
    },{
      // Leftover bytes form a shorter last block. If the total is a multiple of size, nothing
      // extra is emitted.
      if (buffer.position() > 0) {
        buffer.flip()
        val lastBlock = ByteArray(buffer.remaining())
        buffer.get(lastBlock)
        sink.next(lastBlock)
      }
      sink.complete()
    }))
  }
}

/**
 * All arrays are held in memory, then copied in order; an empty flux gives an empty array.
 */
fun Flux<ByteArray>.toOneArray() = collectList()
  .map {
    val totalSize = it.fold(0) { acc, bytes -> acc + bytes.size }
    val result = ByteArray(totalSize)
    var index = 0
    it.forEach { bytes ->
      System.arraycopy(bytes, 0, result, index, bytes.size)
      index += bytes.size
    }
    result
  }

/**
 * The default is stored only once its Mono emits, so an empty Mono stores nothing and a later call
 * runs defaultValue again.
 */
inline fun <K, V> MutableMap<K, V>.getOrPutMono(key: K, defaultValue: () -> Mono<V>): Mono<V> = get(key)?.let { Mono.just(it) } ?: defaultValue().doOnNext { put(key, it) }

// Pipes the flux into the standard input of the started command and emits its standard output
fun Flux<ByteArray>.process(command: String, scheduler: Scheduler, logger: Logger): Flux<ByteArray> {
  val dataBufferFactory = DefaultDataBufferFactory.sharedInstance
  // The process starts when process is called, not on subscription, and the command is split on
  // single spaces.
  val process = ProcessBuilder(command.split(" ")).start()
  logger.info("Process #${process.pid()} started command '$command'")
  return Flux.merge(
    DataBufferUtils.write(
      this.map { dataBufferFactory.wrap(it) },
      process.outputStream
    ).subscribeOn(scheduler).flatMap {
      logger.debug("Process #${process.pid()} writing ${it.readableByteCount()} byte(s)")
      // Write results are only logged; the empty Mono keeps them out, so the merged flux emits
      // only standard output.
      Mono.empty<ByteArray>()
    }.doOnComplete {
      logger.info("Process #${process.pid()} writing completed")
      // Closing standard input signals end of input, so the command can finish its output.
      process.outputStream.close()
    },
    DataBufferUtils.readInputStream({ process.inputStream }, dataBufferFactory, 8192)
      .map { dataBuffer ->
        val byteArray = ByteArray(dataBuffer.readableByteCount())
        logger.debug("Process #${process.pid()} reading ${byteArray.size} byte(s)")
        dataBuffer.read(byteArray)
        byteArray
      }
      .doOnComplete {
        logger.debug("Process #${process.pid()} reading completed")
      }
      .subscribeOn(scheduler)
  ).doFinally {
    // Runs on completion, error or cancel, and stops a command that is still running.
    if (process.isAlive) {
      logger.info("Process #${process.pid()} destroy")
      process.destroy()
    }
  }
}
/**
 * For mulaw this builds "<ffmpegPath> -hide_banner -loglevel quiet -i pipe:0 -codec:a pcm_mulaw
 * -ar 8k -ac 1 -f mulaw -", which reads standard input and writes standard output.
 */
fun Flux<ByteArray>.convertTo(audioFileType: AudioFileType, ffmpegPath: String, scheduler: Scheduler, logger: Logger, inputModification: String = "") =
  process("$ffmpegPath -hide_banner -loglevel quiet${if (inputModification.isBlank()) "" else " $inputModification"} -i pipe:0 -codec:a " +
    when (audioFileType) {
      AudioFileType.pcm -> "pcm_s16le -ar 24000 -f s16le"
      AudioFileType.mulaw -> "pcm_mulaw -ar 8k -ac 1 -f mulaw"
      AudioFileType.alaw -> "pcm_alaw -ar 8k -ac 1 -f alaw"
      AudioFileType.mp3 -> "libmp3lame -ab 192k -ac 1 -f mp3"
      else -> error("Unsupported conversion of audio flux to $audioFileType format")
    } + " -",
    scheduler, logger
  )
