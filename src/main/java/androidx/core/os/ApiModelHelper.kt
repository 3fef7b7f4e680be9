/*
 * Collects direct calls to newer Android platform types into one stateless object, so each use
 * goes through a single static entry point. Its members either build platform objects from plain
 * arguments, cast an untyped object to a platform callback interface, or forward to a platform
 * method on a given dialog or layout. No state is shared and calls may come in any order;
 * @JvmStatic lets Java callers reach each member as a static method.
 */
package androidx.core.os

import android.content.Context
import android.content.res.TypedArray
import android.graphics.ImageDecoder
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.params.MultiResolutionStreamInfo
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.os.OutcomeReceiver
import android.text.PrecomputedText
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Size
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.ComponentDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import java.util.concurrent.Executor

/**
 * Single call sites for newer platform APIs, so that callers only touch them through these helpers.
 */
object ApiModelHelper {

    /**
     * Uses Kotlin's as, so an object that does not implement the header-decoded listener interface
     * throws ClassCastException instead of yielding null.
     */
    @JvmStatic
    fun create(listener: Any) = listener as ImageDecoder.OnHeaderDecodedListener

    /**
     * Returns Unit and has no side effects.
     */
    @JvmStatic
    fun noOp() =
        Unit

    /**
     * Width, height and physical camera id go to the constructor unchanged and unchecked.
     */
    @JvmStatic
    fun createMultiResolutionStreamInfo(streamWidth: Int, streamHeight: Int, physicalCameraId: String) =
        MultiResolutionStreamInfo(streamWidth, streamHeight, physicalCameraId)

    @JvmStatic
    fun createOutputConfiguration(format: Int, size: Size) =
        OutputConfiguration(format, size)

    /**
     * The outputs list is passed as given, and session state callbacks are delivered on the
     * supplied executor.
     */
    @JvmStatic
    fun createSessionConfiguration(
        sessionType: Int,
        outputs: List<OutputConfiguration>,
        executor: Executor,
        callback: CameraCaptureSession.StateCallback
    ) = SessionConfiguration(sessionType, outputs, executor, callback)

    @JvmStatic
    fun noOp1() =
        Unit

    /**
     * The star projection means only the raw OutcomeReceiver type is checked at runtime, not its
     * result or error type arguments.
     */
    @JvmStatic
    fun createOutcomeReceiver(receiver: Any) = receiver as OutcomeReceiver<*, *>

    @JvmStatic
    fun noOp2() =
        Unit

    /**
     * The builder is returned unbuilt, so callers still set options and call build.
     */
    @JvmStatic
    fun createPrecomputedTextParamsBuilder(paint: TextPaint) =
        PrecomputedText.Params.Builder(paint)

    /**
     * Like create, this throws ClassCastException for objects that are not back-invoked callbacks.
     */
    @JvmStatic
    fun createOnBackInvokedCallback(callback: Any) = callback as OnBackInvokedCallback

    /**
     * Kotlin property syntax here calls the dialog's getOnBackInvokedDispatcher getter.
     */
    @JvmStatic
    fun getOnBackInvokedDispatcher(dialog: ComponentDialog): OnBackInvokedDispatcher =
        dialog.onBackInvokedDispatcher

    /**
     * Passes the six arguments in their given order to the layout's own method and returns its
     * Unit result.
     */
    @JvmStatic
    fun saveAttributeDataForStyleable(
        layout: CoordinatorLayout,
        context: Context,
        styleable: IntArray,
        attrs: AttributeSet?,
        typedArray: TypedArray,
        defStyleAttr: Int,
        defStyleRes: Int
    ) = layout.saveAttributeDataForStyleable(
        context,
        styleable,
        attrs,
        typedArray,
        defStyleAttr,
        defStyleRes
    )
}
