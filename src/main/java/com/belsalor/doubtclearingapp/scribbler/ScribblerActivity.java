/*
 * Lets the user draw over an image handed in through the static bitmap field, then returns the
 * combined picture, cropped if asked, through the static resultBitmap field. onCreate builds the
 * toolbar, a drawing board bound to the drawing view, the tool buttons, the brush-size slider and
 * the imported image, with the brush tool selected by default. Every tool button goes through
 * toolAction, which swaps the board's drawing mode and moves the highlight. Done or Crop makes
 * returnDrewImage snapshot the whole constraint layout, image plus strokes, and Crop sends that
 * snapshot through UCrop, whose answer arrives in onActivityResult.
 */
package com.belsalor.doubtclearingapp.scribbler;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;
import com.belsalor.doubtclearingapp.popup.MessageAlert;
import com.belsalor.doubtclearingapp.util.ImageUtil;
import com.mocircle.cidrawing.DrawingBoard;
import com.mocircle.cidrawing.DrawingBoardManager;
import com.mocircle.cidrawing.element.shape.CircleElement;
import com.mocircle.cidrawing.element.shape.LineElement;
import com.mocircle.cidrawing.element.shape.RectElement;
import com.mocircle.cidrawing.mode.InsertShapeMode;
import com.mocircle.cidrawing.mode.PointerMode;
import com.mocircle.cidrawing.mode.eraser.ObjectEraserMode;
import com.mocircle.cidrawing.mode.selection.LassoSelectionMode;
import com.mocircle.cidrawing.mode.selection.OvalSelectionMode;
import com.mocircle.cidrawing.mode.selection.RectSelectionMode;
import com.mocircle.cidrawing.mode.stroke.SmoothStrokeMode;
import com.mocircle.cidrawing.view.CiDrawingView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.IOException;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ScribblerActivity extends AppCompatActivity {

    /**
     * Output slot for the calling screen, which must read it after RESULT_OK because the returned
     * Intent carries no data; it is filled either from the direct snapshot or from the cropped
     * file.
     */
    public static Bitmap resultBitmap;
    /**
     * Input slot set before this activity starts; setupImportedImage shows it and then sets it to
     * null, so a later launch that does not set it again shows no imported image.
     */
    public static Bitmap bitmap;
    /**
     * The button currently drawn with the highlight background; null until the first tool is
     * selected.
     */
    private View currentActiveTool;
    private DrawingBoard drawingBoard;
    private CiDrawingView drawingView;
    /**
     * Kept in step with the paint color so the color picker opens on the colour now in use.
     */
    private int currentColor = Color.BLACK;
    /**
     * Initial stroke width, also used as the slider's starting progress and label.
     */
    private int brushSize = 6;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scribbler);
        new CrashReporter(this).registerCrashHandler();

        setupToolbar();
        setupDrawingLayout();
        // setupDrawingLayout has to run before selectDefaultTool, because toolAction uses
        // drawingBoard and would fail on null.
        setupDrawingTools();
        selectDefaultTool();
        setupBrushSizeSeekBar();
        setupImportedImage();
    }


    private void setupImportedImage() {
        ImageView imageView = findViewById(R.id.imageViewImported);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            bitmap = null;
        }
    }


    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("View Image");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts like Back and leaves without calling setResult, so the caller gets no
            // RESULT_OK and resultBitmap is not set here.
            onBackPressed();
        } else if (item.getItemId() == R.id.menuDone) {
            returnDrewImage(false);
        } else if (item.getItemId() == R.id.menuCrop) {
            returnDrewImage(true);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.scribbler_menu, menu);
        return true;
    }


    private void setupDrawingLayout() {
        drawingBoard = DrawingBoardManager.getInstance().createDrawingBoard();
        drawingView = findViewById(R.id.drawing_view);
        drawingBoard.setupDrawingView(drawingView);
        drawingBoard.getDrawingContext().getPaint().setColor(currentColor);
        drawingBoard.getDrawingContext().getPaint().setStrokeWidth(brushSize);
        // The new board gets one layer, made the active one, before any drawing mode is set.
        drawingBoard.getElementManager().createNewLayer();
        drawingBoard.getElementManager().selectFirstVisibleLayer();
        drawingBoard.getDrawingContext().setDrawingMode(new SmoothStrokeMode());
    }


    private void setupDrawingTools() {
        ImageButton imageButtonBrush = findViewById(R.id.imageButtonBrush);
        ImageButton imageButtonUndo = findViewById(R.id.imageButtonUndo);
        ImageButton imageButtonEraser = findViewById(R.id.imageButtonEraser);
        ImageButton imageButtonShape = findViewById(R.id.imageButtonShape);
        ImageButton imageButtonPickColor = findViewById(R.id.imageButtonPickColor);
        ImageButton imageButtonArrange = findViewById(R.id.imageButtonArrange);

        // All six buttons share one handler that tells them apart by view id.
        imageButtonBrush.setOnClickListener(this::toolAction);
        imageButtonUndo.setOnClickListener(this::toolAction);
        imageButtonEraser.setOnClickListener(this::toolAction);
        imageButtonShape.setOnClickListener(this::toolAction);
        imageButtonPickColor.setOnClickListener(this::toolAction);
        imageButtonArrange.setOnClickListener(this::toolAction);
    }


    /**
     * Resets the previous tool to white and marks the new one with grayLine; undo and the colour
     * picker never call this, so the highlight stays on the last drawing tool.
     */
    private void selectedToolColorChange(View newTool) {
        if (currentActiveTool != null) {
            changeBackgroundColor(currentActiveTool, R.color.white);
        }
        changeBackgroundColor(newTool, R.color.grayLine);
        currentActiveTool = newTool;
    }


    private void changeBackgroundColor(View view, int colorId) {
        // The two-argument getColor with a Theme exists from API 23 (M); older devices use the
        // one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            view.setBackgroundColor(getResources().getColor(colorId, null));
        } else {
            view.setBackgroundColor(getResources().getColor(colorId));
        }
    }


    /**
     * Brush, eraser, shape and arrange each install a new mode instance; undo and pick colour
     * leave the mode and the highlight as they are.
     */
    private void toolAction(View view) {

        if (view.getId() == R.id.imageButtonBrush) {
            drawingBoard.getDrawingContext().setDrawingMode(new SmoothStrokeMode());
            selectedToolColorChange(view);
        } else if (view.getId() == R.id.imageButtonUndo) {
            drawingBoard.getOperationManager().undo();

        } else if (view.getId() == R.id.imageButtonEraser) {
            drawingBoard.getDrawingContext().setDrawingMode(new ObjectEraserMode());
            selectedToolColorChange(view);

        } else if (view.getId() == R.id.imageButtonShape) {
            // The listener is attached after show(), which still works because a menu click can
            // only arrive later on the main thread.
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.getMenuInflater().inflate(R.menu.scribbler_shape_menu, popupMenu.getMenu());
            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(item -> {
                InsertShapeMode shapeMode = new InsertShapeMode();
                // Line is the fallback shape: any item other than menuRect or menuCircle inserts a
                // line; picking menuCircle, for example, replaces LineElement with CircleElement.
                shapeMode.setShapeType(LineElement.class);

                if (item.getItemId() == R.id.menuRect) {
                    shapeMode.setShapeType(RectElement.class);
                } else if (item.getItemId() == R.id.menuCircle) {
                    shapeMode.setShapeType(CircleElement.class);
                }

                drawingBoard.getDrawingContext().setDrawingMode(shapeMode);
                // Mode and highlight change only once an item is picked, so dismissing the popup
                // keeps the previous tool.
                selectedToolColorChange(view);
                return true;
            });

        } else if (view.getId() == R.id.imageButtonPickColor) {
            openColorPicker();

        } else if (view.getId() == R.id.imageButtonArrange) {
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.getMenuInflater().inflate(R.menu.scribbler_selection_menu, popupMenu.getMenu());
            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(item -> {
                PointerMode pointerMode = new PointerMode();
                // Lasso is the fallback; menuRect switches to rectangle selection and menuOval to
                // oval selection.
                pointerMode.setSelectionMode(new LassoSelectionMode());

                if (item.getItemId() == R.id.menuRect) {
                    pointerMode.setSelectionMode(new RectSelectionMode());
                } else if (item.getItemId() == R.id.menuOval) {
                    pointerMode.setSelectionMode(new OvalSelectionMode());
                }
                drawingBoard.getDrawingContext().setDrawingMode(pointerMode);
                selectedToolColorChange(view);

                return true;
            });
        }
    }


    private void openColorPicker() {
        AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(this, currentColor,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {

                        // color is the color selected by the user.
                        drawingBoard.getDrawingContext().getPaint().setColor(color);
                        // Storing the choice makes the next dialog open on it; onCancel changes
                        // neither paint nor field.
                        currentColor = color;
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                        // cancel was selected by the user
                    }
                });

        ambilWarnaDialog.show();
    }

    private void selectDefaultTool() {
        ImageButton imageButtonBrush = findViewById(R.id.imageButtonBrush);
        // Goes through toolAction so the start-up brush gets the same mode and highlight as a tap
        // on the button.
        toolAction(imageButtonBrush);
    }


    /**
     * Both branches capture a bitmap the size of the layout; doCrop then decides between sending
     * it to UCrop and returning it at once.
     */
    private void returnDrewImage(boolean doCrop) {
        ConstraintLayout drawingLayout = findViewById(R.id.constraintLayoutScribbler);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Window window = getWindow();
            // Needs a measured layout, since createBitmap rejects a width or height of zero.
            Bitmap bitmap = Bitmap.createBitmap(drawingLayout.getWidth(), drawingLayout.getHeight(), Bitmap.Config.ARGB_8888);

            int[] locations = new int[2];
            drawingLayout.getLocationInWindow(locations);

            // Turns the layout's position in the window into the copy area; a layout at (0, 168)
            // sized 1080x1500 gives Rect(0, 168, 1080, 1668).
            Rect area = new Rect(locations[0], locations[1], locations[0] + drawingLayout.getWidth(), locations[1] + drawingLayout.getHeight());

            // PixelCopy reads the pixels the window actually shows; the callback runs on the main
            // looper, and any result other than SUCCESS does nothing, leaving the user on this
            // screen.
            PixelCopy.request(window, area, bitmap, copyResult -> {

                if (copyResult == PixelCopy.SUCCESS) {

                    if (doCrop) {
                        // ImageUtil turns the snapshot into a Uri; null is treated as a storage
                        // failure and reported with a message.
                        Uri sourceUri = ImageUtil.getUriFromBitmap(this, bitmap);
                        if (sourceUri != null) {

                            Uri destinationUri = createTempCameraUriFile();
                            // If no temporary file could be made, nothing happens and no message
                            // is shown.
                            if (destinationUri != null) {

                                UCrop.Options options = new UCrop.Options();
                                options.setFreeStyleCropEnabled(true);
                                options.setToolbarTitle("Crop Photo");
                                options.setToolbarColor(0xFF007AFC);
                                options.setStatusBarColor(0xFF007AFC);
                                options.setToolbarWidgetColor(0xFFFFFFFF);
                                // Supplies a single 1:1 preset selected at index 0, while
                                // free-style cropping still lets the frame be dragged to any
                                // shape.
                                options.setAspectRatioOptions(0, new AspectRatio("1:1",
                                        1, 1));

                                // start(this) opens the crop screen with UCrop.REQUEST_CROP, which
                                // onActivityResult checks.
                                UCrop.of(sourceUri, destinationUri)
                                        .withOptions(options)
                                        .start(this);
                            }
                        } else {
                            MessageAlert.show(this, "Error!", getString(R.string.storage_error), null);
                        }

                    } else {
                        // Done path: hand back the uncropped snapshot and close.
                        resultBitmap = bitmap;
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                }
            }, new Handler(Looper.getMainLooper()));
        } else {

            Bitmap bitmap = Bitmap.createBitmap(drawingLayout.getWidth(), drawingLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Without PixelCopy the layout and its children are redrawn straight into the bitmap,
            // synchronously, so no callback is needed.
            drawingLayout.draw(canvas);

            if (doCrop) {
                Uri sourceUri = ImageUtil.getUriFromBitmap(this, bitmap);
                if (sourceUri != null) {
                    Uri destinationUri = createTempCameraUriFile();
                    if (destinationUri != null) {

                        UCrop.Options options = new UCrop.Options();
                        options.setFreeStyleCropEnabled(true);
                        options.setToolbarTitle("Crop Photo");
                        options.setToolbarColor(0xFF007AFC);
                        options.setStatusBarColor(0xFF007AFC);
                        options.setToolbarWidgetColor(0xFFFFFFFF);
                        options.setAspectRatioOptions(0, new AspectRatio("1:1",
                                1, 1));

                        UCrop.of(sourceUri, destinationUri)
                                .withOptions(options)
                                .start(this);
                    }
                } else {
                    MessageAlert.show(this, "Error!", getString(R.string.storage_error), null);
                }

            } else {
                resultBitmap = bitmap;
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }


    private void setupBrushSizeSeekBar() {
        SeekBar seekBarBrush = findViewById(R.id.seekBarBrushSize);
        TextView textViewBrushSize = findViewById(R.id.textViewBrushSize);

        // Starts the slider and label at brushSize so they match the paint width set in
        // setupDrawingLayout.
        seekBarBrush.setProgress(brushSize);
        textViewBrushSize.setText(String.valueOf(brushSize));

        seekBarBrush.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label follows the thumb while it moves; the paint width changes only on
                // release.
                textViewBrushSize.setText(String.valueOf(seekBar.getProgress()));
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A progress of 0 gives a stroke width of 0, which Paint draws as a one-pixel
                // hairline.
                brushSize = seekBar.getProgress();

                if (drawingBoard != null) {
                    drawingBoard.getDrawingContext().getPaint().setStrokeWidth(brushSize);
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful crop is decoded back into resultBitmap and returned; the output Uri
        // comes from the Intent UCrop sends back.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri imageUri = UCrop.getOutput(data);
            resultBitmap = ImageUtil.getBitmapFromUri(this, imageUri);
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            MessageAlert.show(this, "Error!", String.valueOf(UCrop.getError(data)), null);
        }
    }


    /**
     * createTempFile makes a uniquely named file in the default temp directory; it is deleted and
     * created again empty, marked for removal when the VM exits, and returned as a file Uri, or
     * null after an IOException, which returnDrewImage treats as nothing to do.
     */
    private Uri createTempCameraUriFile() {
        Uri destinationUri = null;
        try {
            File file = File.createTempFile("temp_image_crop_file", ".png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            file.deleteOnExit();
            destinationUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return destinationUri;
    }

}
