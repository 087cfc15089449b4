/*
 * Shows the app's saved videos as a list of rows with thumbnail, name, size and duration; tapping
 * a row opens the video in an external player, and an overflow menu offers delete and share.
 * onCreateView builds the progress dialog, sets up the RecyclerView and then calls
 * backgroundTasks. backgroundTasks scans the app folder on a worker thread to fill videoList and
 * vRecycleList. Then, on the UI thread, it sorts the rows newest first, attaches the adapter and
 * cancels the dialog. The adapter holds the same list object, so a row it removes on delete is
 * gone from vRecycleList as well.
 */
package com.selrivik.aniversary.video.maker.SavedFilesViewer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.selrivik.aniversary.video.maker.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentVideoViewer extends Fragment {
    RecyclerView vRecyclerView;
    TextView noFileMsg;
    /**
     * One row model per scanned file, filled on the worker thread and only read on the UI thread
     * after the scan loop ends.
     */
    List<FileInfoModel> vRecycleList;
    RecyclerviewFileInfoAdapter vAdapter;
    LinearLayoutManager vLinearLayoutManager;
    List<File> videoList;
    private ProgressDialog pd;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_viewer, container, false);
        // Created before initView so that backgroundTasks can show it at once and the UI runnable
        // can cancel it when the list is ready.
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Please wait...");
        initView(v);
        backgroundTasks();
        return v;
    }

    private void initView(View v) {
        videoList = new ArrayList<>();
        vRecycleList = new ArrayList<>();
        videoList.clear();
        vRecycleList.clear();
        vRecyclerView = v.findViewById(R.id.video_recycler_view);
        noFileMsg = v.findViewById(R.id.no_file_msg1);
        // Lays the rows out in a vertical list.
        vLinearLayoutManager = new LinearLayoutManager(getActivity());
        vRecyclerView.setLayoutManager(vLinearLayoutManager);
    }

    public void backgroundTasks() {
        // The folder path is resolved on the calling thread, because getResources needs an
        // attached fragment.
        final String outputPath = Environment.getExternalStorageDirectory() + "/" +
                getResources().getString(R.string.APP_FOLDER_NAME) + "/";

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Fills videoList with the video files found under outputPath; the loop below then
                // turns each one into a row.
                CommonUtils.listFilesVideo(outputPath, videoList);
                for (int i = 0; i < videoList.size(); i++) {
                    // Size, duration and creation date are computed here, off the UI thread,
                    // because each needs a file or media read per video.
                    FileInfoModel fm = new FileInfoModel("VIDEO", videoList.get(i).getName(),
                            videoList.get(i).getAbsolutePath(),
                            CommonUtils.getFileSize(videoList.get(i).getAbsolutePath()),
                            CommonUtils.getVideoDurationFileInfo(getActivity(), videoList.get(i).getAbsolutePath()),
                            CommonUtils.getFileCreatedDate(videoList.get(i).getAbsolutePath()));
                    vRecycleList.add(fm);
                }
                // A fragment left before the scan finished has no activity and no list to fill.
                if (getActivity() == null) {
                    return;
                }
                // Views and the adapter may only be touched on the main thread, so the results are
                // handed over here.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoList.size() == 0) {
                            noFileMsg.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE hides the message but keeps its layout space.
                            noFileMsg.setVisibility(View.INVISIBLE);
                        }
                        // Compares o2 against o1, so the newest file comes first: a file created
                        // at 10:00 AM sorts ahead of one created at 9:00 AM the same day.
                        Collections.sort(vRecycleList, new Comparator<FileInfoModel>() {

                            // Day/month/year with a 12-hour clock and AM/PM marker; it has to
                            // match the text that getFileCreatedDate returns, or parsing fails.
                            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

                            @Override
                            public int compare(FileInfoModel o1, FileInfoModel o2) {
                                try {
                                    return f.parse(o2.getFileCreatedDate()).compareTo(f.parse(o1.getFileCreatedDate()));

                                } catch (ParseException e) {
                                    // compare cannot throw a checked exception, so the
                                    // ParseException is wrapped in an unchecked one.
                                    throw new IllegalArgumentException(e);
                                } catch (NullPointerException e) {
                                    throw new NullPointerException();
                                }
                            }
                        });

                        // The adapter is built only after sorting, so row positions follow the
                        // sorted order.
                        vAdapter = new RecyclerviewFileInfoAdapter(getActivity(), vRecycleList);
                        vRecyclerView.setAdapter(vAdapter);
                        vAdapter.notifyDataSetChanged();
                        // Only this path closes the dialog that pd.show opened before the thread
                        // started.
                        pd.cancel();
                    }
                });
            }
        });
        pd.show();
        thread.start();
    }


    /**
     * Binds each FileInfoModel to a row and handles the play, delete and share actions for that
     * row.
     */
    public class RecyclerviewFileInfoAdapter extends RecyclerView.Adapter<RecyclerviewFileInfoAdapter.FileInfoViewHolder> {
        Context c;

        public RecyclerviewFileInfoAdapter(Context c, List<FileInfoModel> list) {
            this.c = c;
            this.list = list;
        }

        private List<FileInfoModel> list;

        @Override
        public int getItemCount() {
            return list.size();
        }

        @NonNull
        @Override
        public FileInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fileinfo_recyclerview_layout, parent, false);

            return new FileInfoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final FileInfoViewHolder holder, final int position) {
            final FileInfoModel model = list.get(position);

            // Glide takes the video's file path and draws a center-cropped frame into the
            // thumbnail view.
            Glide.with(c)
                    .load(model.getFilePath())
                    .centerCrop()
                    .into(holder.img_thumbnail);
            holder.fileName.setText(model.getFileName());
            holder.filesize.setText(model.getFileSize());
            // The duration text goes into the view the holder calls fileDuration.
            holder.fileDuration.setText(model.getDuration());

            holder.rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent playVideoIntent = new Intent();
                    playVideoIntent.setAction(Intent.ACTION_VIEW);
                    if (MyConstants.currentapiVersion >= Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(c, "com.selrivik.anniversary.video.maker.provider", new File(model.getFilePath()));
                        playVideoIntent.setDataAndType(uri, "video/*");
                        playVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(playVideoIntent);
                    } else {
                        Uri data = Uri.parse("file://" + model.getFilePath());
                        playVideoIntent.setDataAndType(data, "video/*");
                        startActivity(playVideoIntent);
                    }
                }
            });
//popup menu click listener
            holder.btn_pop.setOnClickListener(new View.OnClickListener() {
                // MenuPopupHelper and the MenuBuilder cast are restricted support-library APIs,
                // hence the lint suppression.
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View v) {
                    // The theme wrapper applies the PopupMenu style to the menu.
                    Context wrapper = new ContextThemeWrapper(c, R.style.PopupMenu);
                    final PopupMenu popup = new PopupMenu(wrapper, v);
                    popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_delete:

                                    new MaterialDialog.Builder(c)
                                            .title("Confirm Delete")
                                            .content("Are you sure you want to delete this video?")
                                            .positiveText("Yes,delete it!")
                                            .negativeText("Cancel")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // Removes the entry through the file-provider URI
                                                    // first, then drops the row and refreshes the list.
                                                    // Next it removes the matching media-store row, and
                                                    // only then deletes the file itself.
                                                    File f = new File(model.getFilePath());
                                                    Uri uri = FileProvider.getUriForFile(c, c.getResources().getString(R.string.file_provider_authority), f);
                                                    c.getContentResolver().delete(uri, null, null);
                                                    // position is the index captured when this row was
                                                    // bound.
                                                    list.remove(position);
                                                    notifyDataSetChanged();
                                                    refreshStorageAfterDelete(c, f.getAbsolutePath());
                                                    f.delete();
                                                    Toasty.success(c, "File Deleted!", Toast.LENGTH_SHORT, true).show();
                                                    dialog.dismiss();
                                                }
                                            })
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();

                                    return true;
                                case R.id.menu_share:
                                    File file = new File(model.getFilePath());
                                    Uri uri_share = Uri.fromFile(file);
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setType("video/*");
                                    share.putExtra(Intent.EXTRA_STREAM, uri_share);
                                    c.startActivity(Intent.createChooser(share, "Share this video"));
                                    return true;
                                default:
                                    // Returning false leaves ids this switch does not handle to
                                    // other handlers.
                                    return false;
                            }
                        }
                    });
                    // The helper is used instead of popup.show so that the menu icons can be
                    // forced visible and the menu anchored to the end side.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(wrapper, (MenuBuilder) popup.getMenu(), v);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
            });
        }

        /**
         * Looks up the row in the external video collection whose DATA column equals path and
         * deletes the first match. If nothing matches, the store is left unchanged.
         */
        private void refreshStorageAfterDelete(Context context, String path) {
            String[] projection = new String[]{MediaStore.Video.Media._ID};
            String selection = MediaStore.Video.Media.DATA + " = ?";
            String[] selectionArgs = new String[]{path};
            Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // This c is the adapter's Context field; the Cursor named c shadows it only from the
            // next line on.
            ContentResolver contentResolver = c.getContentResolver();
            Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
            // moveToFirst is false when no row has this path; when several rows match, only the
            // first is deleted.
            if (c.moveToFirst()) {
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                contentResolver.delete(deleteUri, null, null);
            }
            c.close();
        }

        /**
         * Looks up the row's child views once, so rebinding a row does not search the view tree
         * again.
         */
        public class FileInfoViewHolder extends RecyclerView.ViewHolder {
            CustomImageView img_thumbnail;
            TextView fileName;
            TextView filesize;
            TextView fileDuration;
            ImageButton btn_pop;
            RelativeLayout rel;

            private FileInfoViewHolder(View itemView) {
                super(itemView);
                img_thumbnail = itemView.findViewById(R.id.VideoThumbnailNew);
                fileName = itemView.findViewById(R.id.VideoTitleNew);
                filesize = itemView.findViewById(R.id.VideoSizeNew);
                fileDuration = itemView.findViewById(R.id.VideoResolutionNew);
                btn_pop = itemView.findViewById(R.id.popup_menu_in_video);
                rel = itemView.findViewById(R.id.fileinfo_video_main_layout);
            }
        }
    }
}
