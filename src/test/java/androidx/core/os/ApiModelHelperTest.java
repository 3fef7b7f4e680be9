/*
 * Checks under Robolectric that the helpers in ApiModelHelper and
 * ExternalSyntheticApiModelOutline0 act as plain pass-throughs: the casting helpers hand back the
 * very object or throw ClassCastException, the builders produce framework objects holding the
 * given values, the delegations reach the framework object, and the cached lookup computes once
 * per class. ApiModelHelper is used without an import, so it resolves from this package,
 * androidx.core.os.
 */
package androidx.core.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.graphics.ImageDecoder;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.params.MultiResolutionStreamInfo;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.OutcomeReceiver;
import android.text.TextPaint;
import android.util.Size;
import android.window.OnBackInvokedCallback;

import androidx.activity.ComponentDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import ru.rustore.sdk.metrics.internal.ExternalSyntheticApiModelOutline0;

@RunWith(RobolectricTestRunner.class)
public class ApiModelHelperTest {

    @Test
    public void castsKeepTheObjectAndRefuseOtherTypes() {
        // Three lambdas of unrelated functional interfaces, so each is a valid input for exactly
        // one casting helper and a wrong type for the other two.
        ImageDecoder.OnHeaderDecodedListener listener = (decoder, info, source) -> {};
        OutcomeReceiver<String, Exception> receiver = result -> {};
        OnBackInvokedCallback callback = () -> {};
        // assertSame rather than assertEquals: each helper must return the same reference, not a
        // wrapper around it.
        assertSame(listener, ApiModelHelper.create(listener));
        assertSame(receiver, ApiModelHelper.createOutcomeReceiver(receiver));
        assertSame(callback, ApiModelHelper.createOnBackInvokedCallback(callback));
        // Passing another interface's lambda must throw ClassCastException, which shows the helper
        // casts its argument to the target type.
        assertThrows(ClassCastException.class, () -> ApiModelHelper.create(callback));
        assertThrows(ClassCastException.class, () -> ApiModelHelper.createOutcomeReceiver(listener));
        assertThrows(ClassCastException.class, () -> ApiModelHelper.createOnBackInvokedCallback(receiver));
    }

    @Test
    public void buildersCarryTheGivenValues() {
        // The getters must return 640, 480 and "1" unchanged, which also checks the argument order
        // of width, height and camera id.
        MultiResolutionStreamInfo info = ApiModelHelper.createMultiResolutionStreamInfo(640, 480, "1");
        assertEquals(640, info.getWidth());
        assertEquals(480, info.getHeight());
        assertEquals("1", info.getPhysicalCameraId());
        OutputConfiguration output = ApiModelHelper.createOutputConfiguration(ImageFormat.PRIVATE, new Size(640, 480));
        // Relies on OutputConfiguration.equals, so the helper's result must match one built
        // directly from the same format and size.
        assertEquals(new OutputConfiguration(ImageFormat.PRIVATE, new Size(640, 480)), output);
        // A direct executor and a no-op state callback; below they are only compared by reference.
        Executor executor = Runnable::run;
        CameraCaptureSession.StateCallback stateCallback = new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession session) {
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
            }
        };
        SessionConfiguration session = ApiModelHelper.createSessionConfiguration(
                SessionConfiguration.SESSION_REGULAR, List.of(output), executor, stateCallback);
        assertEquals(SessionConfiguration.SESSION_REGULAR, session.getSessionType());
        // List equality compares elements in order, so the session must hold exactly the one given
        // output.
        assertEquals(List.of(output), session.getOutputConfigurations());
        assertSame(executor, session.getExecutor());
        assertSame(stateCallback, session.getStateCallback());
        TextPaint paint = new TextPaint();
        paint.setTextSize(21f);
        // The size 21 set on the paint is read back through the built params with zero tolerance,
        // showing the builder keeps the given paint's settings.
        assertEquals(21f, ApiModelHelper.createPrecomputedTextParamsBuilder(paint).build().getTextPaint().getTextSize(), 0f);
    }

    @Test
    public void delegationsReachTheGivenObjects() {
        Application context = RuntimeEnvironment.getApplication();
        ComponentDialog dialog = new ComponentDialog(context);
        // The helper must return the dialog's own dispatcher, the same reference.
        assertSame(dialog.getOnBackInvokedDispatcher(), ApiModelHelper.getOnBackInvokedDispatcher(dialog));
        CoordinatorLayout layout = new CoordinatorLayout(context);
        // One attribute is enough: there is no assertion, so the test passes as long as saving
        // attribute data on a CoordinatorLayout does not throw.
        int[] styleable = {android.R.attr.minHeight};
        ApiModelHelper.saveAttributeDataForStyleable(layout, context, styleable, null,
                context.obtainStyledAttributes(styleable), 0, 0);
    }

    @Test
    public void cachedConstructorIsComputedOncePerClass() {
        // Counts computeValue calls to observe the caching.
        AtomicInteger computed = new AtomicInteger();
        ClassValue<String> cache = new ClassValue<>() {
            @Override
            protected String computeValue(Class<?> type) {
                computed.incrementAndGet();
                return type.getSimpleName();
            }
        };
        // Two lookups for String and one for Integer: computeValue must run once per class, so the
        // counter ends at 2, not 3, and the second String lookup returns the cached "String".
        assertEquals("String", ExternalSyntheticApiModelOutline0.getCachedConstructor(cache, String.class));
        assertEquals("String", ExternalSyntheticApiModelOutline0.getCachedConstructor(cache, String.class));
        assertEquals("Integer", ExternalSyntheticApiModelOutline0.getCachedConstructor(cache, Integer.class));
        assertEquals(2, computed.get());
    }
}
