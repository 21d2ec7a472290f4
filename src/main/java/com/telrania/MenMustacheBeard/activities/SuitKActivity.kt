/*
 * Loads a previously saved photo, lets the user lay suit images over it as movable stickers, and
 * saves the composed result before returning to MainActivity2. onCreate binds the views, starts
 * LoadImageTask to show the photo, and opens the suit panel. A tap on a category button in
 * ButtonAdapter fills ItemAdapter, and a tap on an item passes a bitmap to addSticker, which
 * places it in flSticker. The online flag decides whether ItemAdapter shows the four bundled
 * suitImages categories or the URL list in itemList that jsonParsingStickers builds.
 * selectedSticker is the shared target of the alpha bar and the flip, erase, paint and delete
 * tools, and saving waits for the ad dialog to close before SaveImageTask captures rlMain.
 */
package com.telrania.MenMustacheBeard.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.MenMustacheBeard.AdDialog
import com.telrania.MenMustacheBeard.R
import com.telrania.MenMustacheBeard.TouchInterceptor
import com.telrania.MenMustacheBeard.model.AppXml
import com.telrania.MenMustacheBeard.network.ConfigLoader
import com.telrania.MenMustacheBeard.utils.ImageSaver
import com.telrania.MenMustacheBeard.utils.ViewUtils
import com.telrania.MenMustacheBeard.view.NewStickerView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import org.json.JSONObject

/**
 * Holds all editor state in one activity, and its inner adapters and tasks read and write these
 * fields directly.
 */
class SuitKActivity : AppCompatActivity() {
    /**
     * Both screen sizes are read once in onCreate, and screenWidth sets the sticker sizes in
     * addSticker and the button width in ButtonAdapter.
     */
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    private lateinit var finalImage: ImageView
    private var loading: Boolean = false
    private var loadBar: LinearLayout? = null
    /**
     * Chooses the data source for ItemAdapter: false binds drawable ids from suitImages and true
     * binds URLs from itemList. getItemCount and onBindViewHolder both read it, so it must be set
     * before notifyDataSetChanged is called.
     */
    private var online: Boolean = false
    /**
     * Filled only by jsonParsingStickers, which clears it first, so each load replaces the list
     * rather than appending to it.
     */
    private lateinit var itemList: ArrayList<AppXml>
    /**
     * Indexed as suitImages[category][0]: each category wraps a single IntArray of 6, 8, 7 and 8
     * ids. The category index is the same as ButtonAdapter positions 0 to 3.
     */
    private val suitImages:Array<Array<IntArray>> = arrayOf(
        arrayOf( // Party
            intArrayOf(
                R.drawable.img_men_suit_party01,
                R.drawable.img_men_suit_party02,
                R.drawable.img_men_suit_party03,
                R.drawable.img_men_suit_party04,
                R.drawable.img_men_suit_party05,
                R.drawable.img_men_suit_party06
            )
        ),
        arrayOf( // Wedding
            intArrayOf(
                R.drawable.img_men_suit_wedding01,
                R.drawable.img_men_suit_wedding02,
                R.drawable.img_men_suit_wedding03,
                R.drawable.img_men_suit_wedding04,
                R.drawable.img_men_suit_wedding05,
                R.drawable.img_men_suit_wedding06,
                R.drawable.img_men_suit_wedding07,
                R.drawable.img_men_suit_wedding08
            )
        ),
        arrayOf( // Traditional
            intArrayOf(
                R.drawable.img_men_suit_traditional01,
                R.drawable.img_men_suit_traditional02,
                R.drawable.img_men_suit_traditional03,
                R.drawable.img_men_suit_traditional04,
                R.drawable.img_men_suit_traditional05,
                R.drawable.img_men_suit_traditional06,
                R.drawable.img_men_suit_traditional07
            )
        ),
        arrayOf( // Western
            intArrayOf(
                R.drawable.img_men_suit_western01,
                R.drawable.img_men_suit_western02,
                R.drawable.img_men_suit_western03,
                R.drawable.img_men_suit_western04,
                R.drawable.img_men_suit_western05,
                R.drawable.img_men_suit_western06,
                R.drawable.img_men_suit_western07,
                R.drawable.img_men_suit_western08
            )
        )
    )
    private lateinit var adDialog: AdDialog
    private lateinit var stickerAdDialog: AdDialog
    /**
     * Target of the alpha bar, flip, erase, paint and delete tools. onCreate sets it to a
     * NewStickerView that is never added to flSticker, so it already holds a view before any
     * sticker is placed.
     */
    private var selectedSticker: NewStickerView? = null
    // the image loader holds its targets weakly: the last one is kept here so that it lives until its image arrives
    private var suitTarget: Target? = null
    /**
     * Adapter position of the highlighted category button in ButtonAdapter, or -1 when none is
     * highlighted.
     */
    private var selectedButton: Int = 0
    /**
     * Written by LoadImageTask on its background thread and read in its onPostExecute.
     */
    private var loadedBitmap: Bitmap? = null
    private lateinit var appUtils: ViewUtils
    private lateinit var rlMain: RelativeLayout
    private lateinit var flSticker: FrameLayout
    private lateinit var bottomUpAnim: Animation
    private lateinit var bottomDownAnim: Animation
    private lateinit var buttonAdapter: ButtonAdapter
    private lateinit var itemAdapter: ItemAdapter
    private lateinit var rvItems: RecyclerView
    private lateinit var rvButtons: RecyclerView
    /**
     * Set to 1 whenever the suit panel opens. addSticker uses it to pick the sticker size and,
     * through toString, as the sticker key. Every suit is therefore keyed "1", so choosing another
     * suit replaces the current one instead of stacking a second.
     */
    private var buttonMode: Int = 0
    private lateinit var progressBar: ProgressBar
    private lateinit var sbAlphaLayout: LinearLayout
    private lateinit var alphaBar: SeekBar
    private var stickerLayout: LinearLayout? = null
    private lateinit var llButtonBarEdit: LinearLayout
    private lateinit var llHandsome: LinearLayout
    private lateinit var llStyles: LinearLayout
    private lateinit var llBeauty: LinearLayout
    private lateinit var llBg: LinearLayout
    private lateinit var llSuit: LinearLayout
    private lateinit var llBeard: LinearLayout
    private lateinit var llHair: LinearLayout
    private lateinit var llMustache: LinearLayout
    private lateinit var llMore: LinearLayout
    private lateinit var ivHandsome: ImageView
    private lateinit var ivStyles: ImageView
    private lateinit var ivHide: ImageView
    private lateinit var ivSave: ImageView
    private lateinit var ivZoom: ImageView
    private lateinit var llHandsomeBar: LinearLayout
    /**
     * Five buttons in the same order as categoryNames: the first four match suitImages categories
     * 0 to 3, and the fifth opens the online list.
     */
    private val iconResIds:IntArray by lazy { intArrayOf(
        R.drawable.icon_suits_party,
        R.drawable.icon_suits_wedding,
        R.drawable.icon_suits_traditional,
        R.drawable.icon_suits_western,
        R.drawable.icon_more
    ) }
    private val categoryNames by lazy { arrayOf("Party", "Wedding", "Traditional","Western","More") }
    /**
     * Nine slots filled in bindViews and indexed by updateButtonHighlight. Index 4 is the suit
     * button and 8 is the more button.
     */
    private val buttonLabels by lazy { arrayOfNulls<TextView>(9) }
    private val buttonIcons by lazy { arrayOfNulls<ImageView>(9) }


    /**
     * jsonParsingStickers is passed as the callback that receives the JSONObject for this id.
     */
    private fun loadStickers(id: Int) {
        ConfigLoader(this, id, ::jsonParsingStickers)
    }

    /**
     * Expects a top-level "imageUrl" prefix and a "Caps" array. Each entry's "image" value is
     * appended to the prefix, so a prefix of "base/" and an image of "a.png" give "base/a.png". An
     * entry without "image" is still added, with no URL. A null object or a missing key throws
     * into the catch, which only hides the spinner, leaving whatever was added before the failure.
     */
    private fun jsonParsingStickers(jsonObject: JSONObject?) {
        itemList.clear()
        try {
            var imageUrl = jsonObject!!.getString("imageUrl")

            var caps = jsonObject.getJSONArray("Caps")
            var length = caps.length()
            for (i in 0 until length) {
                var item = AppXml()
                var cap = caps.getJSONObject(i)!!
                if (cap.has("image")) {
                    item.imageUrl = imageUrl + cap.get("image") as String?
                }
                itemList.add(item)
            }
            // The adapter is notified once, after the whole array has been read.
            progressBar.visibility = View.GONE
            itemAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.localizedMessage
            progressBar.visibility = View.GONE
        }
    }

    /**
     * Searches flSticker for a child with the same key. A match is re-skinned in place. Otherwise
     * a new NewStickerView is created, given a touch listener and the key, added on top, made the
     * selection, and the alpha bar is synced to its alpha.
     */
    private fun addSticker(bitmap: Bitmap, key: String) {
        var stickerView: NewStickerView
        var found = false
        stickerLayout!!.visibility = View.VISIBLE
        var index = 0
        while (true) {

            // When no child matches, the loop ends with index equal to childCount and found still
            // false.
            if (index >= flSticker.childCount) {
                break
            } else if ((flSticker.getChildAt(index) as NewStickerView).getKeyValue() == key) {
                found = true
                break
            } else {
                index++
            }
        }
        var width : Int
        var height : Int
        // A sticker with the same key is replaced, except for key "5" which always adds a new one
        if (found && key != "5") {
            stickerView= flSticker.getChildAt(index) as NewStickerView
            // In suit mode with screenWidth 1080 the sticker becomes 540 x 810. Any other mode
            // gives a 360 x 360 square.
            if (buttonMode == 1) {
                width = screenWidth / 2
                height = (screenWidth * 3) / 4
            } else {
                width = screenWidth / 3
                height = screenWidth / 3
            }
            // createScaledBitmap stretches to exactly width x height without keeping the source
            // aspect ratio, and filtering is off.
            stickerView.setBitmap(Bitmap.createScaledBitmap(bitmap, width, height, false))
        } else {
            stickerView= NewStickerView(this)
            if (buttonMode == 1) {
                width = screenWidth / 2
                height = (screenWidth * 3) / 4
            } else {
                width = screenWidth / 3
                height = screenWidth / 3
            }
            stickerView.setBitmap(Bitmap.createScaledBitmap(bitmap, width, height, false))

            // Touching any sticker clears every border, then borders and selects the touched one,
            // shows the sticker tools and moves the alpha bar to that sticker's current alpha.
            stickerView.setListener( object :NewStickerView.StickerTouchListener{
                override fun onTouch(view: NewStickerView?) {
                    for (i in 0 until flSticker.childCount) {
                        var child = flSticker.getChildAt(i) as NewStickerView
                        if (child.getBorderVisibility()) {
                            child.setBorderVisibility(false)
                        }
                    }
                    view!!.setBorderVisibility(true)
                    stickerLayout!!.visibility = View.VISIBLE
                    selectedSticker = view
                    if (sbAlphaLayout.visibility == View.GONE) {
                        sbAlphaLayout.visibility = View.VISIBLE
                    }
                    alphaBar.setProgress(selectedSticker!!.getBitmapAlpha())
                }
            })
            // Clears existing borders before the new sticker is added, so no older sticker still
            // looks selected.
            for (i in 0 until flSticker.childCount) {
                val child = flSticker.getChildAt(i) as NewStickerView
                if (child.getBorderVisibility()) {
                    child.setBorderVisibility(false)
                }
            }
            // The key is stored before addView so that later addSticker calls can find this
            // sticker by key.
            stickerView.setKeyValue(key)
            flSticker.addView(stickerView)
            selectedSticker = stickerView
            if (sbAlphaLayout.visibility == View.GONE) {
                sbAlphaLayout.visibility = View.VISIBLE
            }
            alphaBar.setProgress(selectedSticker!!.getBitmapAlpha())
        }
    }

    /**
     * Acts only when the view is visible, so repeated calls do not replay the slide-down
     * animation. showView mirrors this for the slide-up.
     */
    private fun hideView(view: View) {
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            view.startAnimation(bottomDownAnim)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun updateButtonHighlight(index: Int) {
        finalImage.setOnTouchListener(null)
        for (imageView in buttonIcons) {
            imageView!!.setColorFilter(ContextCompat.getColor(this, R.color.black))
        }
        for (textView in buttonLabels) {
            textView!!.setTextColor(ContextCompat.getColor(this, R.color.black))
        }
        if (index > -1) {
            buttonIcons[index]!!.setColorFilter(ContextCompat.getColor(this, R.color.blue))
            buttonLabels[index]!!.setTextColor(ContextCompat.getColor(this, R.color.blue))
        }
    }

    private fun showView(view: View) {
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.startAnimation(bottomUpAnim)
        }
    }

    /**
     * Must run before anything that touches these views or the button arrays. It ends with no
     * button highlighted.
     */
    private fun bindViews() {
        ivZoom = findViewById(R.id.iv_zoom)
        ivSave = findViewById(R.id.iv_save)
        rlMain = findViewById(R.id.rl_container_edit)
        finalImage = findViewById(R.id.finalImage)
        flSticker = findViewById(R.id.fl_sticker_edit)
        rvItems = findViewById(R.id.rv_items)
        rvButtons = findViewById(R.id.rv_buttons)
        llButtonBarEdit = findViewById(R.id.ll_button_bar_edit)
        llHandsomeBar = findViewById(R.id.ll_handsome_bar)
        llHandsome = findViewById(R.id.ll_handsome)
        llStyles = findViewById(R.id.ll_styles)
        llBeauty = findViewById(R.id.ll_beauty)
        llBg = findViewById(R.id.ll_bg)
        llSuit = findViewById(R.id.ll_suit)
        llBeard = findViewById(R.id.ll_beard)
        llHair = findViewById(R.id.ll_hair)
        llMustache = findViewById(R.id.ll_mustache)
        llMore = findViewById(R.id.ll_more)
        ivHide = findViewById(R.id.iv_hide)
        ivHandsome = findViewById(R.id.iv_handsome)
        ivStyles = findViewById(R.id.iv_styles)
        progressBar = findViewById(R.id.progress_bar)
        sbAlphaLayout = findViewById(R.id.ll_sb_alpha)
        alphaBar = findViewById(R.id.sb_alpha)
        stickerLayout = findViewById(R.id.ll_sticker)
        loadBar = findViewById(R.id.suitloadbaritem)
        buttonIcons[0] = findViewById(R.id.iv_handsome)
        buttonIcons[1] = findViewById(R.id.iv_styles)
        buttonIcons[2] = findViewById(R.id.iv_beauty)
        buttonIcons[3] = findViewById(R.id.iv_bg)

        buttonIcons[4] = findViewById(R.id.iv_suit)

        buttonIcons[5] = findViewById(R.id.iv_hair)
        buttonIcons[6] = findViewById(R.id.iv_beard)
        buttonIcons[7] = findViewById(R.id.iv_mustache)
        buttonIcons[8] = findViewById(R.id.iv_more)
        buttonLabels[0] = findViewById(R.id.tv_handsome)
        buttonLabels[1] = findViewById(R.id.tv_styles)
        buttonLabels[2] = findViewById(R.id.tv_beauty)
        buttonLabels[3] = findViewById(R.id.tv_bg)

        buttonLabels[4] = findViewById(R.id.tv_suit)

        buttonLabels[5] = findViewById(R.id.tv_hair)
        buttonLabels[6] = findViewById(R.id.tv_beard)
        buttonLabels[7] = findViewById(R.id.tv_mustache)
        buttonLabels[8] = findViewById(R.id.tv_more)
        updateButtonHighlight(-1)
    }

    /**
     * Hides the item list, the handsome bar, the more panel and the sticker tools in one step. The
     * save click uses it to hide the panels before capturing.
     */
    private fun hideAllPanels() {

        hideView(rvItems)
        hideView(llHandsomeBar)
        hideView(llMore)
        ivHide.visibility = View.GONE
        sbAlphaLayout.visibility = View.GONE
        stickerLayout!!.visibility = View.GONE
    }

    /**
     * Saving happens in the dismiss listener, so rlMain is captured only after the ad dialog
     * closes. setOnDismissListener replaces the previous listener, so each save click registers
     * one capture.
     */
    private fun showSaveAd() {

        adDialog.loadAd()
        adDialog.setOnDismissListener {
            SaveImageTask().execute(appUtils.captureView(rlMain))
        }
        adDialog.show()
    }

    private fun showStickerAd() {

        stickerAdDialog.loadAd()
        stickerAdDialog.show()
    }

    /**
     * Edited bitmaps come back through the static resultBitmap fields of the other activities
     * rather than the intent. Request code 108 is the erase tool and 111 is the paint tool,
     * matching the startActivityForResult calls below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 108 && resultCode == RESULT_OK && EraseCropActivity.resultBitmap != null) {
            if (selectedSticker != null) {
                selectedSticker!!.setBitmap(EraseCropActivity.resultBitmap)
            }
        }
        if (requestCode == 111 && resultCode == RESULT_OK && StickerPaintActivity.resultBitmap != null) {
            selectedSticker!!.setBitmap(StickerPaintActivity.resultBitmap)
        }
    }
    /**
     * Shows a confirmation dialog that cannot be cancelled by tapping outside. "Yes" opens
     * MainActivity2 and finishes this activity, and "No" only closes the dialog.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Exit")
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setMessage("Do you really want to exit?").setCancelable(false).setPositiveButton(
            "Yes"
        ) { _, _ ->
            val intent = Intent(this, MainActivity2::class.java)
            startActivity(intent)
            finish()
        }.setNegativeButton("No") { dialog, _ -> dialog.cancel() }
        val alert: AlertDialog = builder.create()
        alert.show()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suit_k)
        val displayMetrics = DisplayMetrics()
        // Caches the display size in pixels for sticker and button sizing.
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
        bindViews()
        selectedSticker = NewStickerView(this)
          itemList = ArrayList<AppXml>()
        bottomUpAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        bottomDownAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_down)
        buttonAdapter = ButtonAdapter()
        rvButtons.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvButtons.adapter = buttonAdapter
        itemAdapter = ItemAdapter()
        // ItemAdapter.getItemCount reads the lateinit imageIds, so party suits are installed
        // before the adapter is attached.
        itemAdapter.setImageIds(suitImages[0][0])
        rvItems.layoutManager = GridLayoutManager(this, 2)
        rvItems.adapter = itemAdapter

        adDialog = AdDialog(
            this,
            loadAfterDismiss = false,
            adUnitId = null,
            admobAdUnitId = getString(R.string.ad_mob_full)
        )
        stickerAdDialog = AdDialog(
            this,
            loadAfterDismiss = false,
            adUnitId = null,
            admobAdUnitId = getString(R.string.ad_mob_sticker_full)
        )
        appUtils = ViewUtils(this)
        // Loads the photo stored under "MyImage", the same key that SaveImageTask later writes the
        // composed image to.
        LoadImageTask().execute("MyImage")
         // Starts in the suit panel, highlighting button 4, with the same steps as the llSuit
         // click handler.
         updateButtonHighlight(4)
          showStickerAd()
           hideView(rvItems)
          showView(rvButtons)
          hideView(llMore)

        online = false
        buttonAdapter.setData(iconResIds, categoryNames)
        buttonAdapter.notifyDataSetChanged()
        buttonMode = 1
        selectedButton = -1
        // Attaches a TouchInterceptor to finalImage. updateButtonHighlight, the save button and
        // the hide button each detach it again.
        ivZoom.setOnClickListener {
            finalImage.setOnTouchListener(TouchInterceptor())
             Toast.makeText(this, "please Zoom the Image", Toast.LENGTH_SHORT).show()
        }
        // Detaches zoom, hides the panels and clears every sticker border, so the capture taken
        // after the ad closes contains no selection frames.
        ivSave.setOnClickListener {
            finalImage.setOnTouchListener(null)

            hideAllPanels()

            for (i in 0 until flSticker.childCount) {
                val newStickerView = flSticker.getChildAt(i) as NewStickerView
                newStickerView.setBorderVisibility(false)
            }
            loading = false
            showSaveAd()
        }

        // Opens the handsome bar after closing every other panel.
        llHandsome.setOnClickListener {
            updateButtonHighlight(0)
            hideAllPanels()
            showStickerAd()
            online = false
            showView(llHandsomeBar)
        }
        // Resets the button bar to the four suit categories plus "More", clears the category
        // highlight and returns to suit sizing.
        llSuit.setOnClickListener {
            updateButtonHighlight(4)
            showStickerAd()

            hideView(rvItems)
            showView(rvButtons)
            hideView(llMore)

            online = false
            buttonAdapter.setData(iconResIds, categoryNames)
            buttonAdapter.notifyDataSetChanged()
            buttonMode = 1
            selectedButton = -1
        }
        // Works only with a network connection. It requests the list for id 1266, switches
        // ItemAdapter to URL mode, and shows the spinner until jsonParsingStickers hides it.
        findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            if (appUtils.isNetworkConnected()) {
                updateButtonHighlight(8)
                progressBar.visibility = View.VISIBLE
                loadStickers(1266)
                online = true
                showView(rvItems)
                itemAdapter.notifyDataSetChanged()
                ivHide.visibility = View.VISIBLE
            } else {
                Toast.makeText(this, "please Enable Internet", Toast.LENGTH_SHORT).show()
            }
        }
        // Applies the bar position to the selected sticker's alpha as the bar moves, including
        // moves made in code through setProgress.
        alphaBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (selectedSticker != null) {
                    selectedSticker!!.setBitmapAlpha(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            sbAlphaLayout.visibility = View.GONE
        }
        ivHide.setOnClickListener {
            finalImage.setOnTouchListener(null)
            hideView(rvItems)
            hideView(llMore)
            ivHide.visibility = View.GONE
        }
        findViewById<View>(R.id.ll_flip).setOnClickListener {
            val newStickerView = selectedSticker
            if (newStickerView != null) {
                newStickerView.flipHorizontal()
                newStickerView.invalidate()
            }
        }
        // Runs only when at least one sticker is in flSticker. The sticker bitmap goes to
        // EraseCropActivity through a static setter, and the result comes back under request code
        // 108.
        findViewById<View>(R.id.ll_erase).setOnClickListener {
            val newStickerView = selectedSticker
            if (flSticker.childCount > 0 && newStickerView != null) {
                EraseCropActivity.setSourceBitmap(newStickerView.bitmap)
                this@SuitKActivity.startActivityForResult(
                    Intent(
                        this@SuitKActivity,
                        EraseCropActivity::class.java
                    ).putExtra(
                        "isSticker",
                        true
                    ), 108
                )
            }
        }
        // Passes the bitmap through StickerPaintActivity's static resultBitmap, the same field
        // onActivityResult reads the edited bitmap back from.
        findViewById<View>(R.id.ll_paint).setOnClickListener {
            StickerPaintActivity.resultBitmap = selectedSticker!!.bitmap
            this@SuitKActivity.startActivityForResult(
                Intent(
                    this@SuitKActivity,
                    StickerPaintActivity::class.java
                ), 111
            )
        }
        // After removing the selected sticker, the last remaining child, which is drawn on top,
        // becomes the selection. When none are left, the selection is null and the alpha bar is
        // hidden.
        findViewById<View>(R.id.ll_delete).setOnClickListener {
            flSticker.removeView(selectedSticker)
            if (flSticker.childCount > 0) {
                selectedSticker =
                    flSticker.getChildAt(flSticker.childCount - 1) as NewStickerView
                selectedSticker!!.setBorderVisibility(true)
                if (sbAlphaLayout.visibility == View.GONE) {
                    sbAlphaLayout.visibility = View.VISIBLE
                }
                alphaBar.progress = selectedSticker!!.getBitmapAlpha()
            } else {
                selectedSticker = null
                if (sbAlphaLayout.visibility == View.VISIBLE) {
                    sbAlphaLayout.visibility = View.GONE
                }
            }
            try {
                stickerLayout!!.visibility = View.GONE
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Releases both ad dialogs and detaches the adapters from their lists.
     */
    override fun onDestroy() {
        super.onDestroy()
        adDialog.destroy()
        stickerAdDialog.destroy()
        rvItems.adapter = null
        rvButtons.adapter = null
    }

    @SuppressLint("StaticFieldLeak")
    inner class SaveImageTask : AsyncTask<Bitmap?, Void?, Boolean>() {
        override fun doInBackground(vararg params: Bitmap?): Boolean {
            ImageSaver(this@SuitKActivity).saveImage(params[0], "MyImage")
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            if (result!!) {
                loadBar!!.visibility = View.GONE

                val intent = Intent(this@SuitKActivity, MainActivity2::class.java)
                startActivity(intent)
                finish()
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            loadBar!!.visibility = View.VISIBLE
        }
    }


    @SuppressLint("StaticFieldLeak")
    inner class LoadImageTask : AsyncTask<String?, Void?, Boolean>() {
        override fun doInBackground(vararg params: String?): Boolean {
            val imageSaver = ImageSaver(this@SuitKActivity)
            loadedBitmap = imageSaver.loadImage("MyImage")
            return loadedBitmap != null
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            loadBar!!.visibility = View.GONE
            if (result!!) {
                finalImage.setImageBitmap(loadedBitmap)
                // computeScaledSize returns a width and a height. If either is 0, rlMain keeps its
                // layout params; otherwise rlMain gets that size and is centred in its parent.
                val scaledSize = appUtils.computeScaledSize(loadedBitmap, 120)
                if (scaledSize[0] != 0 && scaledSize[1] != 0) {
                    val layoutParams =
                        RelativeLayout.LayoutParams(scaledSize[0], scaledSize[1])
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                    rlMain.layoutParams = layoutParams
                }
            } else {
                Toast.makeText(this@SuitKActivity, "Image Not Supported", Toast.LENGTH_SHORT)
                    .show()
                finish()
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            loadBar!!.visibility = View.VISIBLE
        }
    }

    /**
     * Shows one button per entry in iconIds, with labels from the parallel labels array.
     */
    private inner class ButtonAdapter : RecyclerView.Adapter<ButtonAdapter.ButtonViewHolder>() {
        private lateinit var iconIds: IntArray
        private lateinit var labels: Array<String>

        inner class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val icon: ImageView = itemView.findViewById(R.id.iv_button)
            val label: TextView = itemView.findViewById(R.id.tv_button)
            val container: LinearLayout =
                itemView.findViewById(R.id.ll_button)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ButtonViewHolder {
            val view =
                this@SuitKActivity.layoutInflater.inflate(R.layout.item_button, parent, false)
            return ButtonViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: ButtonViewHolder,
            position: Int
        ) {
            try {
                // Each button is a fifth of the screen wide, so the five entries fill the bar
                // exactly. For example, 1080 pixels gives 216 per button.
                holder.container.layoutParams = LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT)
                // adapterPosition is -1 while a holder has no position, and this range check skips
                // binding in that case.
                if (holder.adapterPosition >= 0 && holder.adapterPosition < iconIds.size) {
                    Picasso.with(this@SuitKActivity).load(iconIds[holder.adapterPosition])
                        .into(holder.icon)
                    holder.label.text = labels[holder.adapterPosition]
                    holder.icon.setOnClickListener {
                        // Positions 0 to 3 show a bundled suit category. Any later position needs
                        // a network connection and loads the online list, as the more button does.
                        selectedButton = holder.adapterPosition
                        if (holder.adapterPosition < 4) {
                            online = false
                            if (buttonMode == 1) {
                                itemAdapter.setImageIds(suitImages[holder.adapterPosition][0])
                            }
                            showView(rvItems)
                            itemAdapter.notifyDataSetChanged()
                            ivHide.visibility = View.VISIBLE
                        } else if (!appUtils.isNetworkConnected()) {
                            Toast.makeText(
                                this@SuitKActivity,
                                "please Enable Internet",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            progressBar.visibility = View.VISIBLE
                            loadStickers(1266)
                            online = true
                            showView(rvItems)
                            ivHide.visibility = View.VISIBLE
                        }
                        // Rebinds every button so the blue highlight moves to selectedButton.
                        notifyDataSetChanged()
                    }
                    if (selectedButton == holder.adapterPosition) {
                        holder.icon.setColorFilter(
                            ContextCompat.getColor(
                                this@SuitKActivity,
                                R.color.blue
                            )
                        )
                        holder.label.setTextColor(
                            ContextCompat.getColor(
                                this@SuitKActivity,
                                R.color.blue
                            )
                        )
                    } else {
                        holder.icon.setColorFilter(
                            ContextCompat.getColor(
                                this@SuitKActivity,
                                R.color.black
                            )
                        )
                        holder.label.setTextColor(
                            ContextCompat.getColor(
                                this@SuitKActivity,
                                R.color.black
                            )
                        )
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * Must be called before the list is measured, because getItemCount reads the lateinit
         * iconIds. Callers notify the adapter themselves.
         */
        fun setData(ivArray: IntArray, tvArray: Array<String>) {
            iconIds = ivArray
            labels = tvArray
        }

        override fun getItemCount(): Int {
            return iconIds.size
        }
    }

    /**
     * Binds either drawable ids or URLs, depending on online. Both modes turn a tapped item into a
     * sticker through addSticker and then close the item panel.
     */
    private inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {
        private lateinit var imageIds: IntArray

        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val image: ImageView = itemView.findViewById(R.id.item_simg)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ItemViewHolder {
            val view =
                this@SuitKActivity.layoutInflater.inflate(R.layout.item_item, parent, false)
            return ItemViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: ItemViewHolder,
            position: Int
        ) {
            try {
                // Offline mode: the thumbnail is loaded from the drawable id, and the return below
                // keeps the online branch from running.
                if (!online) {
                    try {
                        Picasso.with(this@SuitKActivity).load(imageIds[holder.adapterPosition])
                            .into(holder.image)
                        holder.image.setOnClickListener {
                            try {
                                // holder.adapterPosition is read again at tap time, so an item
                                // that moved after binding still maps to the right id.
                                if (holder.adapterPosition >= 0 && holder.adapterPosition < imageIds.size && position >= 0) {
                                    // Decodes the full-size resource for the sticker rather than
                                    // reusing the thumbnail in the ImageView.
                                    val bitmap = BitmapFactory.decodeResource(
                                        resources,
                                        imageIds[holder.adapterPosition]
                                    )
                                    addSticker(bitmap, buttonMode.toString())
                                    hideView(rvItems)
                                    hideView(llMore)
                                    ivHide.visibility = View.GONE
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                }
                // Online mode: thumbnails come from itemList URLs, and positions outside the list
                // are left unbound.
                try {
                    if (holder.adapterPosition >= 0 && holder.adapterPosition < itemList.size) {
                        Picasso.with(this@SuitKActivity).load(itemList[holder.adapterPosition].imageUrl)
                            .into(holder.image)
                        holder.image.setOnClickListener {
                            try {
                                // Tapping loads the same URL again as a Bitmap. The panel closes
                                // at once, while the sticker appears only when onBitmapLoaded
                                // fires, and a failed load adds nothing.
                                Picasso.with(this@SuitKActivity).load(
                                    itemList[holder.adapterPosition].imageUrl
                                ).into(object : Target {
                                    override fun onBitmapLoaded(
                                        bitmap: Bitmap,
                                        from: Picasso.LoadedFrom
                                    ) {
                                        addSticker(bitmap, buttonMode.toString())
                                    }

                                    override fun onBitmapFailed(errorDrawable: Drawable?) {
                                    }

                                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                                }.also { suitTarget = it })
                                hideView(rvItems)
                                hideView(llMore)
                                ivHide.visibility = View.GONE
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.localizedMessage
            }
        }

        /**
         * Replaces the array reference only, so the caller must call notifyDataSetChanged.
         */
        fun setImageIds(ids: IntArray) {
            imageIds = ids
        }

        override fun getItemCount(): Int {
            // Follows the online flag, so the count always matches the source onBindViewHolder
            // reads.
            return if (online) itemList.size else imageIds.size
        }
    }
}
