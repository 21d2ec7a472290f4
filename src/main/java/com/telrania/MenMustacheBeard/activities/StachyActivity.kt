/*
 * Lets the user lay hair, beard, mustache, pack and lens images over a photo read from storage,
 * edit those overlays and save the composed picture. A category tab fills the two-column grid from
 * the bundled drawable rows, or from a server list once "More" is tapped. A grid tap turns the
 * chosen image into a Bitmap and hands it to addSticker, which adds or reuses a NewStickerView in
 * the sticker container. Flip, erase, paint, delete and the alpha bar all act on selectedSticker.
 * Erase and paint pass its bitmap to other activities through static fields and read the edited
 * bitmap back in onActivityResult, while saving captures the layout and writes it on a background
 * task.
 */
package com.telrania.MenMustacheBeard.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.MenMustacheBeard.R
import com.telrania.MenMustacheBeard.model.Cap
import com.telrania.MenMustacheBeard.network.ConfigLoader
import com.telrania.MenMustacheBeard.network.JsonCallback
import com.telrania.MenMustacheBeard.utils.ImageSaver
import com.telrania.MenMustacheBeard.utils.ViewUtils
import com.telrania.MenMustacheBeard.view.NewStickerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import org.json.JSONObject

class StachyActivity : AppCompatActivity() {

    /**
     * The sticker that flip, erase, paint, delete and the alpha seek bar act on. It is null when
     * nothing has been added or the last sticker was deleted, which is why every handler checks it
     * or uses a safe call.
     */
    private var selectedSticker: NewStickerView? = null
    /**
     * Index 0 to 4 for hair, beard, mustache, packs and lens. It picks the row of itemResourceIds,
     * the entry of menuIds used by "More", and the sticker key chosen when a grid item is tapped.
     */
    private var categoryIndex: Int = 0
    /**
     * The row of itemResourceIds for the current tab, set only by selectCategory; it stays null
     * until a tab has been picked.
     */
    private var activeArray: IntArray? = null
    private var screenWidth = 600
    /**
     * When true the adapter reads serverList instead of activeArray. The "More" tab sets it and
     * selectCategory clears it, so each mode switch must be followed by notifyDataSetChanged.
     */
    private var serverLoading: Boolean = false
    // the image loader holds its targets weakly: the last one is kept here so that it lives until its image arrives
    private var itemTarget: Target? = null

    private lateinit var saveUtils: ImageSaver
    private lateinit var imageUtils: ViewUtils
    private lateinit var progressDialog: ProgressDialog
    /**
     * The photo stored under "MyImage". It is shown under the stickers and sizes the save layout,
     * and SaveImageTask later writes the composed result back under the same name.
     */
    private lateinit var mainBitmap: Bitmap
    /**
     * Filled only by parseServerItems, which clears it first so repeated "More" taps replace the
     * list rather than grow it.
     */
    private lateinit var serverList: ArrayList<Cap>
    private lateinit var interstitialAd: InterstitialAd
    private lateinit var itemAdapter: ImageAdapter
    /**
     * Tab highlight colour, loaded in initViews; every unselected tab is drawn with blackColor.
     */
    private var primaryColor: Int = 0
    private var blackColor: Int = 0

    private lateinit var mainImage: ImageView
    private lateinit var hideButton: ImageView
    private lateinit var saveButton: ImageView
    private lateinit var itemsRecycler: RecyclerView
    private lateinit var moreBar: LinearLayout
    private lateinit var hairTab: LinearLayout
    private lateinit var hairIcon: ImageView
    private lateinit var hairLabel: TextView
    private lateinit var beardTab: LinearLayout
    private lateinit var beardIcon: ImageView
    private lateinit var beardLabel: TextView
    private lateinit var mustacheTab: LinearLayout
    private lateinit var mustacheIcon: ImageView
    private lateinit var mustacheLabel: TextView
    private lateinit var packsTab: LinearLayout
    private lateinit var packsIcon: ImageView
    private lateinit var packsLabel: TextView
    private lateinit var lensTab: LinearLayout
    private lateinit var lensIcon: ImageView
    private lateinit var lensLabel: TextView
    private lateinit var stickerBar: LinearLayout
    private lateinit var flipButton: LinearLayout
    private lateinit var eraseButton: LinearLayout
    private lateinit var paintButton: LinearLayout
    private lateinit var deleteButton: LinearLayout
    private lateinit var moreTab: LinearLayout
    private lateinit var moreIcon: ImageView
    private lateinit var moreLabel: TextView
    private lateinit var alphaSeekBar: SeekBar
    private lateinit var alphaBar: LinearLayout
    private lateinit var alphaCloseIcon: ImageView
    /**
     * The layout that is captured to a Bitmap on save; onCreate resizes it to the photo's scaled
     * size and centres it.
     */
    private lateinit var saveLayout: RelativeLayout
    /**
     * Every child is cast to NewStickerView in several loops, so only sticker views may be added
     * here.
     */
    private lateinit var stickerContainer: FrameLayout

    /**
     * Five rows in tab order (hair, beard, mustache, packs, lens), matching categoryIndex and
     * menuIds. A row's length is the grid's item count for that tab, for example 31 for beard and
     * 11 for lens.
     */
    private val itemResourceIds = arrayOf(intArrayOf(R.drawable.image_hair_spiky_01, R.drawable.image_hair_spiky_02, R.drawable.image_hair_spiky_03, R.drawable.image_hair_spiky_04, R.drawable.image_hair_spiky_05, R.drawable.image_hair_spiky_06
            , R.drawable.image_hair_designer_01, R.drawable.image_hair_designer_02, R.drawable.image_hair_designer_03, R.drawable.image_hair_designer_04, R.drawable.image_hair_designer_05
            , R.drawable.image_hair_party_01, R.drawable.image_hair_party_02, R.drawable.image_hair_party_03, R.drawable.image_hair_party_04, R.drawable.image_hair_party_05, R.drawable.image_hair_party_06
            , R.drawable.image_hair_curls_01, R.drawable.image_hair_curls_02, R.drawable.image_hair_curls_03, R.drawable.image_hair_curls_04, R.drawable.image_hair_curls_05),
            intArrayOf(R.drawable.image_beard_01, R.drawable.image_beard_02, R.drawable.image_beard_03, R.drawable.image_beard_04, R.drawable.image_beard_05, R.drawable.image_beard_06
                    , R.drawable.image_beard_07, R.drawable.image_beard_08, R.drawable.image_beard_09, R.drawable.image_beard_10, R.drawable.image_beard_11, R.drawable.image_beard_12
                    , R.drawable.image_beard_13, R.drawable.image_beard_14, R.drawable.image_beard_15, R.drawable.image_beard_16, R.drawable.image_beard_17, R.drawable.image_beard_18
                    , R.drawable.image_beard_19, R.drawable.image_beard_20, R.drawable.image_beard_21, R.drawable.image_beard_22, R.drawable.image_beard_23, R.drawable.image_beard_24
                    , R.drawable.image_beard_25, R.drawable.image_beard_26, R.drawable.image_beard_27, R.drawable.image_beard_28, R.drawable.image_beard_29, R.drawable.image_beard_30, R.drawable.image_beard_31),
            intArrayOf(R.drawable.image_mustache_traditional_01, R.drawable.image_mustache_traditional_02, R.drawable.image_mustache_traditional_03
                    , R.drawable.image_mustache_traditional_04, R.drawable.image_mustache_chevron_01
                    , R.drawable.image_mustache_chevron_02, R.drawable.image_mustache_chevron_03, R.drawable.image_mustache_chevron_04, R.drawable.image_mustache_chevron_05, R.drawable.image_mustache_chevron_06
                    , R.drawable.image_mustache_horse_01, R.drawable.image_mustache_horse_02, R.drawable.image_mustache_horse_03, R.drawable.image_mustache_horse_04, R.drawable.image_mustache_horse_05, R.drawable.image_mustache_horse_06
                    , R.drawable.image_mustache_royal_01, R.drawable.image_mustache_royal_02, R.drawable.image_mustache_royal_03, R.drawable.image_mustache_royal_04, R.drawable.image_mustache_royal_05, R.drawable.image_mustache_royal_06, R.drawable.image_mustache_royal_07
                    , R.drawable.image_mustache_deigner_01, R.drawable.image_mustache_deigner_02, R.drawable.image_mustache_deigner_03, R.drawable.image_mustache_deigner_04, R.drawable.image_mustache_deigner_05, R.drawable.image_mustache_deigner_06, R.drawable.image_mustache_deigner_07, R.drawable.image_mustache_deigner_08, R.drawable.image_mustache_deigner_09),
            intArrayOf(R.drawable.image_04abs_01, R.drawable.image_04abs_02, R.drawable.image_04abs_03
                    , R.drawable.image_04abs_04, R.drawable.image_04abs_05, R.drawable.image_04abs_06, R.drawable.image_04abs_07, R.drawable.image_04abs_08, R.drawable.image_06abs_01, R.drawable.image_06abs_02, R.drawable.image_06abs_03, R.drawable.image_06abs_04
                    , R.drawable.image_06abs_05, R.drawable.image_06abs_06, R.drawable.image_06abs_07, R.drawable.image_06abs_08, R.drawable.image_08abs_01, R.drawable.image_08abs_02, R.drawable.image_08abs_03, R.drawable.image_08abs_04, R.drawable.image_08abs_05, R.drawable.image_08abs_06, R.drawable.image_08abs_07
                    , R.drawable.image_08abs_08, R.drawable.image_10abs_01, R.drawable.image_10abs_02, R.drawable.image_10abs_03, R.drawable.image_10abs_04, R.drawable.image_10abs_05, R.drawable.image_10abs_06
                    , R.drawable.image_10abs_07, R.drawable.image_10abs_08, R.drawable.image_10abs_09, R.drawable.image_10abs_10, R.drawable.image_10abs_11, R.drawable.image_10abs_12),
            intArrayOf(R.drawable.lens01, R.drawable.lens02, R.drawable.lens03, R.drawable.lens04, R.drawable.lens05, R.drawable.lens06, R.drawable.lens07, R.drawable.lens08, R.drawable.lens09, R.drawable.lens10, R.drawable.lens11))

    // server menu id for each category
    private val menuIds = intArrayOf(91, 92, 96, 1266, 1324)

    /**
     * Dismisses the progress dialog if it is still up, because a dialog left showing on a
     * destroyed activity leaks its window. The recycler's adapter is then detached.
     */
    override fun onDestroy() {
        if (progressDialog.isShowing) progressDialog.dismiss()
        itemsRecycler.adapter = null
        super.onDestroy()
    }

    /**
     * Each time the interstitial is closed a new one is requested, so that selectCategory can find
     * one loaded on a later tab tap.
     */
    private fun initAdListener() {
        interstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                interstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
    }

    /**
     * The grid adapter works in two modes chosen by serverLoading. Each bind loads the thumbnail
     * and sets a click listener that produces a full Bitmap and passes it to addSticker, with a
     * key picked from categoryIndex at click time.
     */
    private inner class ImageAdapter : RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {

        inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView = itemView.findViewById<ImageView>(R.id.image_rv_images)

        }

        override fun getItemCount(): Int {
            // Server mode counts serverList, otherwise it counts the drawable row chosen by the
            // current tab.
            return if (serverLoading) serverList.size else activeArray!!.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val v = layoutInflater.inflate(R.layout.item_rv_images, parent, false)
            return ImageViewHolder(v)
        }


        /**
         * Reads holder.adapterPosition instead of the position argument. Inside the click
         * listeners it is read again at click time and is -1 while the holder is being removed, a
         * case the >= 0 checks skip.
         */
        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {

            if (serverLoading) {
                Picasso.with(this@StachyActivity).load(serverList[holder.adapterPosition].imageUrl).into(holder.imageView)

                holder.imageView.setOnClickListener {
                    if (holder.adapterPosition >= 0) {
                        // Downloads the full image for the tapped server item. onBitmapFailed is
                        // empty, so a failed download leaves the panels open and adds no sticker.
                        val target = object : Target {
                            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                                if (bitmap != null) {
                                    hidePanels()
                                    when (categoryIndex) {
                                        // These key strings must match exactly, ignoring case,
                                        // between the two branches. addSticker reuses a sticker
                                        // whose key equals the new one, so a hair tap after an
                                        // earlier hair tap replaces the first image. A
                                        // categoryIndex outside 0 to 4 adds nothing.
                                        0 -> addSticker(bitmap, "Hair")
                                        1 -> addSticker(bitmap, "Beard")
                                        2 -> addSticker(bitmap, "Mustcahe")
                                        3 -> addSticker(bitmap, "Pack")
                                        4 -> addSticker(bitmap, "Lens")
                                    }
                                }
                            }

                            override fun onBitmapFailed(errorDrawable: Drawable?) {

                            }

                            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                            }
                        }

                        // Each tap replaces the stored target, so only the most recent request's
                        // target is referenced here.
                        itemTarget = target
                        Picasso.with(this@StachyActivity).load(serverList[holder.adapterPosition].imageUrl).into(target)
                    }
                }

            } else {
                // For bundled items the drawable id itself is the Picasso source for the
                // thumbnail.
                Picasso.with(this@StachyActivity).load(activeArray!![holder.adapterPosition]).into(holder.imageView)
                holder.imageView.setOnClickListener {
                    if (holder.adapterPosition >= 0) {

                        // The full resource is decoded on the main thread at the moment of the
                        // tap, not when the thumbnail is bound.
                        val bitmap = BitmapFactory.decodeResource(this@StachyActivity.resources, activeArray!![holder.adapterPosition])
                        hidePanels()
                        when (categoryIndex) {
                            0 -> addSticker(bitmap, "Hair")
                            1 -> addSticker(bitmap, "Beard")
                            2 -> addSticker(bitmap, "Mustcahe")
                            3 -> addSticker(bitmap, "Pack")
                            4 -> addSticker(bitmap, "Lens")
                        }
                    }
                }

            }

        }
    }

    /**
     * The order matters here. initViews must run before any view field is touched, saveUtils must
     * exist before the photo is loaded, and mainBitmap must be loaded before its scaled size is
     * computed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stachy)
        // get screen size
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // Display width in pixels; 600 is only the value held until this line runs.
        screenWidth = metrics.widthPixels

        // initiate all view objects
        initViews()

        // initiate all required object
        saveUtils = ImageSaver(this@StachyActivity)
        imageUtils = ViewUtils(this@StachyActivity)
        progressDialog = ProgressDialog(this@StachyActivity)
        progressDialog.setCancelable(false)
        itemAdapter = ImageAdapter()
        serverList = ArrayList()

        // get source to load into main image view
        mainBitmap = saveUtils.loadImage("MyImage")

        // create layout params to set for capture view
        val sizeUtils = ViewUtils(this@StachyActivity)
        // Returns a width and height pair for the photo. If either is 0, the save layout keeps the
        // parameters from its XML.
        val captureViewSize = sizeUtils.computeScaledSize(mainBitmap, 120)
        if (captureViewSize[0] != 0 && captureViewSize[1] != 0) {
            val params = RelativeLayout.LayoutParams(captureViewSize[0], captureViewSize[1])
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            saveLayout.layoutParams = params
        }
        mainImage.setImageBitmap(mainBitmap)

        // ad mob
        interstitialAd = InterstitialAd(applicationContext)
        interstitialAd.adUnitId = getString(R.string.ad_mob_sticker_full)
        interstitialAd.loadAd(AdRequest.Builder().build())
        initAdListener()

        // The adapter is attached here, while the tab and "More" listeners below decide what it
        // shows.
        itemsRecycler.adapter = itemAdapter

        hairTab.setOnClickListener { selectCategory(0) }

        beardTab.setOnClickListener { selectCategory(1) }

        mustacheTab.setOnClickListener { selectCategory(2) }

        packsTab.setOnClickListener { selectCategory(3) }

        lensTab.setOnClickListener { selectCategory(4) }

        // Only works with a network connection. serverLoading is set before the request so that
        // parseServerItems' refresh shows the server list. It uses menuIds[categoryIndex], so
        // before any tab is picked it asks for menu 91, the hair entry.
        moreTab.setOnClickListener {
            if (imageUtils.isNetworkConnected) {
                moreIcon.setColorFilter(primaryColor)
                moreLabel.setTextColor(primaryColor)
                serverLoading = true
                loadServerItems(menuIds[categoryIndex])
            } else
                Toast.makeText(this@StachyActivity, "Please Enable Internet", Toast.LENGTH_SHORT).show()
        }

        // Mirrors the selected sticker, then redraws it.
        flipButton.setOnClickListener {
            if (selectedSticker != null) {
                selectedSticker?.flipHorizontal()
                selectedSticker?.invalidate()
            }
        }

        // Hands the sticker's bitmap to EraseCropActivity through its static setter and starts it
        // with request code 2, which onActivityResult matches. Any exception is only printed, and
        // the screen stays as it was.
        eraseButton.setOnClickListener {
            if (selectedSticker != null) {
                if (stickerContainer.childCount > 0) {
                    try {
                        EraseCropActivity.setSourceBitmap(selectedSticker?.bitmap)
                        startActivityForResult(Intent(this@StachyActivity, EraseCropActivity::class.java)
                                .putExtra("isSticker", true), 2)
                    } catch (e: IndexOutOfBoundsException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    Toast.makeText(this@StachyActivity, "please add styles...", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Request code 1. The same static resultBitmap field carries the bitmap into
        // StickerPaintActivity and is read back as its result.
        paintButton.setOnClickListener {
            if (selectedSticker != null) {
                val intent = Intent(this@StachyActivity, StickerPaintActivity::class.java)
                // send bitmap of seletedsticker
                StickerPaintActivity.resultBitmap = selectedSticker?.bitmap
                startActivityForResult(intent, 1)
            }
        }

        // After removal, the last child, the most recently added view, becomes selected. For
        // example, deleting the middle of three stickers selects the third. An empty container
        // clears the selection and hides both bars.
        deleteButton.setOnClickListener {
            if (selectedSticker != null) {
                stickerContainer.removeView(selectedSticker)
            }
            if (stickerContainer.childCount > 0) {
                selectedSticker = stickerContainer.getChildAt(stickerContainer.childCount - 1) as NewStickerView
                selectedSticker?.setBorderVisibility(true)
            } else {
                selectedSticker = null
                stickerBar.visibility = View.GONE
                alphaBar.visibility = View.GONE
            }
        }

        hideButton.setOnClickListener { hidePanels() }

        // Panels are hidden and all sticker borders turned off first so that they do not appear in
        // the captured image.
        saveButton.setOnClickListener {
            hidePanels()

            if (stickerContainer.childCount > 0) {
                for (m in 0 until stickerContainer.childCount) {
                    (stickerContainer.getChildAt(m) as NewStickerView).setBorderVisibility(false)
                }
            }
            imageUtils.captureView(saveLayout)
            // The capture is taken on the main thread, and only the file write runs inside the
            // task.
            SaveImageTask().execute(imageUtils.captureView(saveLayout))
        }

        alphaCloseIcon.setOnClickListener { alphaBar.visibility = View.GONE }

        // The range 0 to 255 matches bitmapAlpha. Each change, including one set by code, is
        // written straight to the selected sticker.
        alphaSeekBar.max = 255
        alphaSeekBar.progress = 255
        alphaSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                selectedSticker?.bitmapAlpha = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

    }

    /**
     * Leaves server mode and shows the interstitial if one is ready, or requests one otherwise.
     * activeArray and categoryIndex are set before notifyDataSetChanged so the grid reloads from
     * the new row. Every tab is then reset to black before the chosen one is highlighted.
     */
    private fun selectCategory(index: Int) {
        hidePanels()
        serverLoading = false
        if (interstitialAd.isLoaded) interstitialAd.show()
        else interstitialAd.loadAd(AdRequest.Builder().build())
        itemsRecycler.visibility = View.VISIBLE
        hideButton.visibility = View.VISIBLE
        moreBar.visibility = View.VISIBLE
        activeArray = itemResourceIds[index]
        categoryIndex = index
        itemAdapter.notifyDataSetChanged()

        moreIcon.setColorFilter(blackColor)
        moreLabel.setTextColor(blackColor)
        hairIcon.setColorFilter(blackColor)
        beardIcon.setColorFilter(blackColor)
        mustacheIcon.setColorFilter(blackColor)
        packsIcon.setColorFilter(blackColor)
        lensIcon.setColorFilter(blackColor)
        hairLabel.setTextColor(blackColor)
        beardLabel.setTextColor(blackColor)
        mustacheLabel.setTextColor(blackColor)
        packsLabel.setTextColor(blackColor)
        lensLabel.setTextColor(blackColor)

        when (index) {
            0 -> {
                hairIcon.setColorFilter(primaryColor)
                hairLabel.setTextColor(primaryColor)
            }
            1 -> {
                beardIcon.setColorFilter(primaryColor)
                beardLabel.setTextColor(primaryColor)
            }
            2 -> {
                mustacheIcon.setColorFilter(primaryColor)
                mustacheLabel.setTextColor(primaryColor)
            }
            3 -> {
                packsIcon.setColorFilter(primaryColor)
                packsLabel.setTextColor(primaryColor)
            }
            4 -> {
                lensIcon.setColorFilter(primaryColor)
                lensLabel.setTextColor(primaryColor)
            }
        }
    }

    /**
     * Code 1 is the paint result and code 2 the erase result. The returned bitmap replaces that of
     * whichever sticker is selected now, and a null result or a cancelled activity leaves it
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // update
        // sticker bitmap
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && StickerPaintActivity.resultBitmap != null) {
            selectedSticker?.bitmap = StickerPaintActivity.resultBitmap
        }

        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (EraseCropActivity.resultBitmap != null) {
                selectedSticker?.bitmap = EraseCropActivity.resultBitmap
            }
        }
    }



    /**
     * Loads the two tab colours, binds every view field and gives the item grid two columns;
     * onCreate calls it before any listener is set.
     */
    private fun initViews() {
        primaryColor = ContextCompat.getColor(this@StachyActivity, R.color.colorPrimary)
        blackColor = ContextCompat.getColor(this@StachyActivity, R.color.black)
        stickerContainer = findViewById(R.id.fl_stickers)
        saveLayout = findViewById(R.id.rl_save)
        mainImage = findViewById(R.id.iv_main)
        hideButton = findViewById(R.id.iv_hide)
        saveButton = findViewById(R.id.iv_save)
        itemsRecycler = findViewById(R.id.rv_items)
        moreBar = findViewById(R.id.ll_more_bar)
        hairTab = findViewById(R.id.ll_hair)
        hairIcon = findViewById(R.id.iv_hair)
        hairLabel = findViewById(R.id.tv_hair)
        beardTab = findViewById(R.id.ll_beard)
        beardIcon = findViewById(R.id.iv_beard)
        beardLabel = findViewById(R.id.tv_beard)
        mustacheTab = findViewById(R.id.ll_mustache)
        mustacheIcon = findViewById(R.id.iv_mustache)
        mustacheLabel = findViewById(R.id.tv_mustache)
        packsTab = findViewById(R.id.ll_packs)
        packsIcon = findViewById(R.id.iv_packs)
        packsLabel = findViewById(R.id.tv_packs)
        lensTab = findViewById(R.id.ll_lens)
        lensIcon = findViewById(R.id.iv_lens)
        lensLabel = findViewById(R.id.tv_lens)
        flipButton = findViewById(R.id.ll_flip)
        eraseButton = findViewById(R.id.ll_erase)
        paintButton = findViewById(R.id.ll_paint)
        deleteButton = findViewById(R.id.ll_delete)
        moreTab = findViewById(R.id.ll_more)
        moreIcon = findViewById(R.id.iv_more)
        moreLabel = findViewById(R.id.tv_more)
        stickerBar = findViewById(R.id.ll_sticker_bar)
        alphaSeekBar = findViewById(R.id.sb_alpha)
        alphaBar = findViewById(R.id.ll_sb_alpha)
        alphaCloseIcon = findViewById(R.id.iv_close_sb)

        itemsRecycler.layoutManager = GridLayoutManager(this@StachyActivity, 2)
    }

    /**
     * Hides the item grid, hide button, "More" bar, sticker bar and alpha bar. The selection and
     * the sticker borders are left as they are.
     */
    private fun hidePanels() {
        itemsRecycler.visibility = View.GONE
        hideButton.visibility = View.GONE
        moreBar.visibility = View.GONE
        stickerBar.visibility = View.GONE
        alphaBar.visibility = View.GONE
    }

    /**
     * Asks for confirmation, then opens MainActivity2 and finishes; "Cancel" only closes the
     * dialog.
     */
    override fun onBackPressed() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Exit?").setMessage("Are you sure want to exit?").setIcon(R.mipmap.ic_launcher)
        alertDialog.setPositiveButton("Exit") { dialog, which ->
            dialog.dismiss()
            startActivity(Intent(this@StachyActivity, MainActivity2::class.java))
            finish()
        }
        alertDialog.setNegativeButton("Cancel") { dialog, which -> dialog.dismiss() }
        alertDialog.create().show()
    }


    /**
     * Finds the first sticker whose key equals this one, ignoring case. A lens always gets a new
     * view, so several lenses can coexist, while any other key with a match only swaps that view's
     * bitmap and keeps the view. For example, a second beard tap replaces the beard image instead
     * of adding another beard.
     */
    private fun addSticker(mBitmap: Bitmap, key: String) {

        stickerBar.visibility = View.VISIBLE

        // reuse an existing sticker with the same key, except for lenses
        var needToCreate = true
        var existingIndex: Int = -1
        if (stickerContainer.childCount > 0) {
            for (i in 0 until stickerContainer.childCount) {
                if ((stickerContainer.getChildAt(i) as NewStickerView).keyValue.equals(key, true)) {
                    existingIndex = i
                    needToCreate = false
                    break
                }
            }
        }
        if (key == "Lens" || needToCreate) {
            val newStickerView = NewStickerView(this@StachyActivity)
            newStickerView.bitmap = mBitmap
            newStickerView.bitmapAlpha = 225
            newStickerView.setListener(object : NewStickerView.StickerTouchListener {
                override fun onTouch(stickerView: NewStickerView) {
                    //select this sticker && de select all other stickers in container
                    for (childIndex in 0 until stickerContainer.childCount) {
                        (stickerContainer.getChildAt(childIndex) as NewStickerView).setBorderVisibility(false)
                    }
                    stickerView.setBorderVisibility(true)
                    selectedSticker = stickerView
                    stickerBar.visibility = View.VISIBLE
                    alphaSeekBar.progress = selectedSticker!!.bitmapAlpha
                }

            })
            // Turns off every existing border before the new view joins the container.
            for (removeIndex in 0 until stickerContainer.childCount) {
                if ((stickerContainer.getChildAt(removeIndex) as NewStickerView).getBorderVisibility()) {
                    (stickerContainer.getChildAt(removeIndex) as NewStickerView).setBorderVisibility(false)
                }
            }
            newStickerView.setKeyValue(key)
            // The new view goes last, so it is drawn on top and is the one delete selects next.
            stickerContainer.addView(newStickerView)
            selectedSticker = newStickerView
        } else {
            val existingSticker = stickerContainer.getChildAt(existingIndex) as NewStickerView
            existingSticker.bitmap = mBitmap
            selectedSticker = existingSticker
        }
        // Set on both the new and the reused sticker. A tap selects it and turns off the others'
        // borders, shows both bars and syncs the seek bar. selectedSticker is set before the
        // progress, so the seek callback writes the alpha back to this same sticker instead of the
        // previous one.
        selectedSticker!!.setListener(object : NewStickerView.StickerTouchListener {
            override fun onTouch(stickerView: NewStickerView?) {
                if (stickerView != null) {
                    if (stickerContainer.childCount > 1) {
                        for (index in 0 until stickerContainer.childCount) {
                            (stickerContainer.getChildAt(index) as NewStickerView).setBorderVisibility(false)
                        }
                    }
                    stickerView.setBorderVisibility(true)
                    selectedSticker = stickerView
                    stickerBar.visibility = View.VISIBLE
                    alphaBar.visibility = View.VISIBLE
                    alphaSeekBar.progress = stickerView.bitmapAlpha
                }
            }


        })
    }


    /**
     * The dialog shown here is dismissed by parseServerItems on both its success and failure
     * paths.
     */
    private fun loadServerItems(menuId: Int) {
        progressDialog.setMessage("Loading...")
        progressDialog.show()
        // parseServerItems is passed as the callback for the menu's JSON response.
        ConfigLoader(this, menuId, JsonCallback(::parseServerItems))
    }


    /**
     * Expects a base "imageUrl" and a "Caps" array, and each entry's "image" is appended to the
     * base. For example, a base of "base/" and an image of "a.png" give "base/a.png". An entry
     * without "image" is still added with Cap's default URL. Any failure, including a null
     * response, is caught and the dialog dismissed.
     */
    private fun parseServerItems(response: JSONObject?) {
        try {
            val mainUrl = response!!.getString("imageUrl")
            val mainArray = response.getJSONArray("Caps")
            serverList.clear()
            for (i in 0 until mainArray.length()) {
                val cap = Cap()
                val obj = mainArray.getJSONObject(i)
                if (obj.has("image")) {
                    cap.imageUrl = mainUrl + obj.getString("image")
                }
                serverList.add(cap)
            }
            itemAdapter.notifyDataSetChanged()

            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }

    }

    companion object

    /**
     * Shows the dialog, writes the captured bitmap under "MyImage", then opens MainActivity2 and
     * finishes. doInBackground always returns true, so onPostExecute always takes the navigation
     * path.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SaveImageTask : AsyncTask<Bitmap, Void, Boolean>() {

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog.setMessage("Processing Image")
            progressDialog.show()
        }

        /**
         * Runs off the main thread and saves only the first bitmap passed in, overwriting the
         * photo that onCreate loaded.
         */
        override fun doInBackground(vararg bitmaps: Bitmap): Boolean {
            saveUtils.saveImage(bitmaps[0], "MyImage")
            return true
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            if (result) {
                progressDialog.dismiss()
                startActivity(Intent(this@StachyActivity, MainActivity2::class.java))
                finish()
            }
        }
    }
}
