/*
 * Builds a file-browsing dialog around a list adapter for the current directory. The parent
 * directory comes first when it can be listed, then folders ahead of files, with names sorted
 * case-insensitively. Tapping a folder navigates into it, while tapping a file either confirms at
 * once or waits for a confirm button. confirm hands the chosen File to the onFileSelect callback.
 * The setters return this for chaining; setTitle and the confirm-button choice take effect only if
 * set before show, which adds the button and creates the dialog that confirm later dismisses.
 */
package cyberen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import zenderex.Collections;
import zenderex.Function1;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import unnamed.StringDecoder2;

import zpfr.R;

/**
 * A configurable dialog window for choosing files from the file system.
 */
public class FileChooser
{
    public static final String TAG = FileChooser.class.toString();
    public static final String DIR = "DIR";
    public static final String FILE = "";
    protected static final String PARENT_DIR = "";
    protected Activity activity;
    protected AlertDialog dialog;
    protected TextView pathTextView;
    /**
     * Backs the dialog's list; updateDir refills it whenever dir or fileType changes.
     */
    protected ArrayAdapter<File> fileListAdapter;
    protected AlertDialog.Builder builder;
    protected File dir = new File(FILE);
    protected File selectedFile;
    protected String fileType = StringDecoder2.decode("");
    protected Function1 onFileSelect;
    /**
     * Chooses between confirming on a file tap and requiring the positive button; it is read only
     * in the item click handler and in show.
     */
    protected boolean useConfirmButton = false;

    public FileChooser(final Activity activity)
    {
        this.activity = activity;

        fileListAdapter = new ArrayAdapter<File>(activity, R.layout.filechooser_list_item)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // View recycling: a row is inflated once and keeps its icon and label in a
                // RowHolder tag, so reused rows skip findViewById.
                View rowView = convertView;
                RowHolder holder = null;
                if (rowView == null)
                {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    rowView = inflater.inflate(R.layout.filechooser_list_item, parent, false);
                    holder = new RowHolder();
                    holder.icon = (ImageView)rowView.findViewById(R.id.icon);
                    holder.label = (TextView)rowView.findViewById(R.id.label);
                    rowView.setTag(holder);
                }
                else
                    holder = (RowHolder)rowView.getTag();

                File f = getItem(position);
                // The parent directory entry gets a fixed label instead of its own name.
                if (f.equals(dir.getParentFile()))
                    holder.label.setText(StringDecoder2.decode(""));
                else
                    holder.label.setText(f.getName());

                if (f.isDirectory())
                {
                    // The folder icon follows the theme, dark on light backgrounds and white
                    // otherwise; files get an empty icon.
                    if (zenderex.AndroidUtils.isLightBackground(activity))
                        holder.icon.setImageResource(R.drawable.ic_folder);
                    else
                        holder.icon.setImageResource(R.drawable.ic_folder_white);
                }
                else
                    holder.icon.setImageResource(R.drawable.ic_empty);

                return rowView;
            }
        };
        // Browsing starts at the external storage directory.
        dir = Environment.getExternalStorageDirectory();
        updateDir();

        builder = new AlertDialog.Builder(activity);

        // negative button (cancel)
        builder.setNegativeButton(activity.getString(R.string.general_cancel),
                                  new DialogInterface.OnClickListener()
                                  {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                          dialog.dismiss();
                                      }
                                  });

        // set content view
        ViewGroup modalView = (ViewGroup)activity.getLayoutInflater()
                                                 .inflate(R.layout.filechooser_view, null);

        pathTextView = (TextView)modalView.findViewById(R.id.path_textview);
        // The path label shows the current directory, and after a tap the full path of the tapped
        // entry.
        pathTextView.setText(dir.getAbsolutePath());

        ListView listView = (ListView)modalView.findViewById(R.id.files_listview);
        listView.setAdapter(fileListAdapter);
        builder.setView(modalView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
            {
                // selectedFile is updated for folder taps too, so confirming with the button
                // passes whichever entry was tapped last, which may be a directory.
                selectedFile = fileListAdapter.getItem(position);
                pathTextView.setText(selectedFile.getAbsolutePath());

                if (selectedFile.isDirectory())
                {
                    setDir(selectedFile);
                }
                else if (!useConfirmButton)
                {
                    // Without a callback, a file tap only selects the file and the dialog stays
                    // open.
                    if (onFileSelect != null)
                        confirm();
                }
            }
        });
    }

    public FileChooser setTitle(String title)
    {
        builder.setTitle(title);
        return this;
    }

    public FileChooser setDir(File newDir)
    {
        // Non-directories are ignored, and the current listing is left untouched.
        if (!newDir.isDirectory())
            return this;

        dir = newDir;

        pathTextView.setText(dir.getAbsolutePath());
        updateDir();

        return this;
    }

    public FileChooser setOnFileSelected(Function1 onFileSelect)
    {
        this.onFileSelect = onFileSelect;
        return this;
    }

    public FileChooser setFileType(String fileType)
    {
        this.fileType = fileType;
        String dirType = StringDecoder2.decode("");
        // Turns the confirm button on when match does not return the dirType instance; it is never
        // turned off here. The list is then rebuilt with the new filter.
        if (StringDecoder2.match(fileType, dirType) != dirType)
            useConfirmButton = true;

        updateDir();

        return this;
    }

    public FileChooser setUseConfirmButton(boolean b)
    {
        String dirType = StringDecoder2.decode("");
        // The argument is ORed with the file-type test, so passing false cannot turn the button
        // off while that test holds.
        useConfirmButton = StringDecoder2.match(fileType, dirType) != dirType || b;
        return this;
    }

    public FileChooser show()
    {
        // The positive button is added only here. onFileSelect must be set before it is tapped,
        // since confirm calls the callback without a null check.
        if (useConfirmButton)
        {
            builder.setPositiveButton(R.string.general_confirm,
                                      new DialogInterface.OnClickListener()
                                      {
                                          @Override
                                          public void onClick(DialogInterface dialog, int which)
                                          {
                                              confirm();
                                          }
                                      });
        }
        // dialog stays null until show runs; confirm dismisses it.
        dialog = builder.show();

        return this;
    }

    public void updateDir()
    {
        fileListAdapter.clear();

        // The parent goes in first, and only when it exists and its contents can be listed, so the
        // root or an unreadable parent gets no entry for going up.
        if (dir.getParentFile() != null &&
            dir.getParentFile().list() != null)
            fileListAdapter.add(dir.getParentFile());

        File[] files = dir.listFiles();
        // listFiles returns null for paths that cannot be listed; the list then holds just the
        // parent entry.
        if (files == null)
            return;

        ArrayList<File> dirlist = Collections.arrayList(files);

        // directories first, then sort by name (case-insensitive)
        java.util.Collections.sort(dirlist, new Comparator<File>()
        {
            // Directories sort before files. Within each group, names compare lower-cased, so
            // "a.txt" comes before "B.txt" and "b" equals "B".
            @Override
            public int compare(File o1, File o2)
            {
                if (o1.isDirectory() && !o2.isDirectory())
                    return -1;
                else if (!o1.isDirectory() && o2.isDirectory())
                    return 1;
                else
                    return o1.getName().toLowerCase().compareTo(o2.getName()
                                                                  .toLowerCase());
            }
        });

        for (File f : dirlist)
        {
            String dirType = StringDecoder2.decode("");
            // Plain files are skipped whenever match returns the dirType instance, so in that mode
            // only folders are listed.
            if (StringDecoder2.match(fileType, dirType) == dirType &&
                !f.isDirectory())
                continue;

            fileListAdapter.add(f);
        }
    }

    protected void confirm()
    {
        // Passes selectedFile to the callback, then closes the dialog.
        onFileSelect.eval(selectedFile);
        dialog.dismiss();
    }

    /**
     * Caches a row's child views for the adapter's getView.
     */
    static class RowHolder
    {
        ImageView icon;

        TextView label;
    }
}
