/*
 * A Spinner that starts with no item selected and shows its prompt text instead. setAdapter wraps
 * the given adapter in a dynamic proxy and then uses reflection on AdapterView to set both the
 * next and the current selected position to -1. The proxy's handler intercepts getView calls with
 * a negative position and returns a TextView holding the prompt. It forwards every other adapter
 * call unchanged.
 */
package tw.com.gardatro.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NoDefaultSpinner extends Spinner {

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // The proxy implements only SpinnerAdapter, so the spinner sees just that interface of the
        // wrapped adapter.
        super.setAdapter((SpinnerAdapter) Proxy.newProxyInstance(
                adapter.getClass().getClassLoader(),
                new Class[]{SpinnerAdapter.class},
                new ProxyAdapterHandler(adapter)));

        try {
            // Both the pending and the current selection are set to -1. If reflection fails, the
            // trace is printed and the spinner keeps its normal default selection.
            for (String name : new String[]{"setNextSelectedPositionInt", "setSelectedPositionInt"}) {
                Method setPosition = AdapterView.class.getDeclaredMethod(name, new Class[]{int.class});
                setPosition.setAccessible(true); // both are package-private
                setPosition.invoke(this, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final class ProxyAdapterHandler implements InvocationHandler {

        protected ProxyAdapterHandler(SpinnerAdapter apSpinnerAdapter) {
            adapter = apSpinnerAdapter;
            try {
                // Resolved once so invoke can compare methods by equality; if lookup fails it
                // stays null, nothing matches, and every call is forwarded.
                getViewMethod = SpinnerAdapter.class.getMethod("getView", new Class[]{Integer.TYPE, View.class, ViewGroup.class});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final Object invoke(Object aObj, Method apMethod, Object[] apArgs) throws Throwable {
        	try {
	            // Only getView with a negative position is intercepted; the spinner asks for that
	            // position while the selection is -1.
	            if (apMethod.equals(getViewMethod) && ((Integer) apArgs[0]) < 0) {
	                int aPosition = (Integer) apArgs[0];
	                View aConvertView = (View) apArgs[1];
	                ViewGroup aParent = (ViewGroup) apArgs[2];
	                // A negative position shows the prompt instead of an item
	                if (aPosition < 0) {
	                    // Inflates the platform's simple spinner item into the parent without
	                    // attaching it; the convert view is not reused.
	                    final TextView lTextView = (TextView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
	                            inflate(android.R.layout.simple_spinner_item, aParent, false);
	                    lTextView.setText(getPrompt());
	                    return lTextView;
	                }
	                return adapter.getView(aPosition, aConvertView, aParent);
	            }
	            // All other adapter methods go straight to the wrapped adapter.
	            return apMethod.invoke(adapter, apArgs);
        	}
        	catch (InvocationTargetException e) {
        		// Unwraps reflection's wrapper so callers see the adapter's own exception.
        		throw e.getTargetException();
        	}
        }

        protected Method getViewMethod;

        protected SpinnerAdapter adapter;
    }
}
