/*
 * Shows a screen of five clickable rows and one text view, with this fragment as the click
 * listener for all six. A tap on a row passes that row's fixed web address to openUrl, which
 * starts WebViewActivity with the address in the "url" extra. A tap on the text view shows a short
 * toast and calls WeChatLauncher.copyAndOpenWeChat, the same pair of calls AboutFragment makes.
 */
package dalnoro.gongwen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class LinksFragment extends Fragment
    implements View.OnClickListener
{
    private void openUrl(String url)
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
        // The intent is built from the application context but started through the fragment's own
        // startActivity. getActivity() must therefore be non-null, so the fragment has to be
        // attached when the click arrives.
        Intent intent = new Intent(getActivity().getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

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
        View view = inflater.inflate(R.layout.ai, container, false);
        // Views dw to e1 must all exist in layout ai; a missing id makes findViewById return null,
        // and setOnClickListener then throws.
        LinearLayout linkLayout1 = view.findViewById(R.id.dw);
        LinearLayout linkLayout2 = view.findViewById(R.id.dx);
        LinearLayout linkLayout3 = view.findViewById(R.id.dy);
        LinearLayout linkLayout4 = view.findViewById(R.id.dz);
        LinearLayout linkLayout5 = view.findViewById(R.id.e0);
        TextView contactView = view.findViewById(R.id.e1);
        linkLayout1.setOnClickListener(this);
        linkLayout2.setOnClickListener(this);
        linkLayout3.setOnClickListener(this);
        linkLayout4.setOnClickListener(this);
        linkLayout5.setOnClickListener(this);
        contactView.setOnClickListener(this);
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
        // Ids map one to one onto actions: dw to e0 each open their own address, and e1 runs the
        // toast and hand-off. Only these six views register this listener, so the default branch
        // does nothing.
        switch (view.getId())
        {
        case R.id.dw:
            openUrl("http://jhsjk.people.cn/");
            break;
        case R.id.dx:
            openUrl("http://mp.weixin.qq.com/s/jepjTXnP_txL-NPI1QcX-g");
            break;
        case R.id.dy:
            openUrl("http://mp.weixin.qq.com/s/DHazZ0hMppx6xQ5keXuUDQ");
            break;
        case R.id.dz:
            openUrl("http://mp.weixin.qq.com/s/PV7JfRnH2YY5CbN7hJuFUA");
            break;
        case R.id.e0:
            openUrl("http://mp.weixin.qq.com/s/MdJVayX6yBOrbV_-Jx3OEQ");
            break;
        case R.id.e1:
            Toast.makeText(getActivity().getApplicationContext(), R.string.ce, Toast.LENGTH_SHORT).show();
            WeChatLauncher.copyAndOpenWeChat(getActivity().getApplicationContext());
            break;
        default:
            break;
        }
    }
}
