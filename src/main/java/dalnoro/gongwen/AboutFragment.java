/*
 * Inflates layout ah and fills text view dv with string bw followed by the result of
 * SearchActivity.getAppVersion. It also makes view du clickable, with this fragment as its
 * listener. A tap on du shows a short toast with string ce and then calls
 * WeChatLauncher.copyAndOpenWeChat with the application context.
 */
package dalnoro.gongwen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class AboutFragment extends Fragment
    implements View.OnClickListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try
        {
            writer.flush();
        }
        catch (IOException ignored)
        {
        }
        catch (Throwable t)
        {
            throw t;
        }
        View view = inflater.inflate(R.layout.ah, container, false);
        TextView contactView = view.findViewById(R.id.du);
        TextView versionView = view.findViewById(R.id.dv);
        contactView.setOnClickListener(this);
        // No separator is inserted, so the version text follows string bw directly; getContext()
        // must be non-null here, which holds while the fragment's view is being created.
        versionView.setText(getResources().getString(R.string.bw) + SearchActivity.getAppVersion(getContext()));
        return view;
    }

    @Override
    public void onClick(View view)
    {
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try
        {
            writer.flush();
        }
        catch (IOException ignored)
        {
        }
        catch (Throwable t)
        {
            throw t;
        }
        // Only du registers this listener, so the default branch exists just to make the switch
        // complete.
        switch (view.getId())
        {
        case R.id.du:
            // getActivity() must be non-null, so the fragment has to be attached when the tap
            // arrives; both calls get the application context, not the activity itself.
            Toast.makeText(getActivity().getApplicationContext(), R.string.ce, Toast.LENGTH_SHORT).show();
            WeChatLauncher.copyAndOpenWeChat(getActivity().getApplicationContext());
            break;
        default:
            break;
        }
    }
}
