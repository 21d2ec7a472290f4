/*
 * Lets the user place accessory stickers over a previously saved photo, edit them and save the
 * combined picture back under the same key. onCreate loads the stored image and wires the category
 * buttons, sticker tools and alpha slider. showCategory points activeArray at one drawable list,
 * which StickerItemAdapter reads directly; tapping a thumbnail decodes that drawable and hands it
 * to addSticker, which reuses or creates a NewStickerView inside flStickers. currentSticker is the
 * shared target of flip, erase, paint, delete and alpha. Erase and paint exchange bitmaps with
 * other activities through their static fields, read back in onActivityResult, and SaveImageTask
 * writes the captured rlSave bitmap before returning to MainActivity2.
 */
package com.telrania.MenMustacheBeard.activities

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
import com.telrania.MenMustacheBeard.utils.ImageSaver
import com.telrania.MenMustacheBeard.utils.ViewUtils
import com.telrania.MenMustacheBeard.view.NewStickerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.squareup.picasso.Picasso

class AccesoriesActivity : AppCompatActivity() {

    /**
     * Image loaded from storage in onCreate and shown in ivMain beneath the sticker layer.
     */
    private lateinit var bitmapMain: Bitmap
    /**
     * Sticker that flip, erase, paint, delete and the alpha slider act on; null when nothing is
     * selected. It is set by addSticker, the sticker touch listener and the delete button.
     */
    private var currentSticker: NewStickerView? = null
    /**
     * Highlight colour for the selected category, resolved in initViews together with blackColor.
     */
    private var primaryColor: Int = 0
    private var blackColor: Int = 0
    private lateinit var saveUtils: ImageSaver
    private lateinit var myUtils: ViewUtils
    private lateinit var progressDialog: ProgressDialog
    private lateinit var adMobInterstitial: InterstitialAd
    private lateinit var rvItemAdapter: StickerItemAdapter

    private lateinit var flStickers: FrameLayout
    private lateinit var rlSave: RelativeLayout

    private lateinit var ivMain: ImageView
    private lateinit var ivHide: ImageView
    private lateinit var ivSave: ImageView
    private lateinit var ivTattoo: ImageView
    private lateinit var ivSunglass: ImageView
    private lateinit var ivTie: ImageView
    private lateinit var ivCap: ImageView
    private lateinit var ivScarf: ImageView

    private lateinit var tvTattoo: TextView
    private lateinit var tvSunglass: TextView
    private lateinit var tvTie: TextView
    private lateinit var tvCap: TextView
    private lateinit var tvScarf: TextView

    private lateinit var rvItems: RecyclerView
    private lateinit var llStickerbar: LinearLayout
    private lateinit var llTattoo: LinearLayout
    private lateinit var llSunglass: LinearLayout
    private lateinit var llTie: LinearLayout
    private lateinit var llCap: LinearLayout
    private lateinit var llScarf: LinearLayout
    private lateinit var llFlip: LinearLayout
    private lateinit var llErase: LinearLayout
    private lateinit var llPaint: LinearLayout
    private lateinit var llDelete: LinearLayout
    private lateinit var llSbAlpha: LinearLayout

    private lateinit var sbAlpha: SeekBar
    private lateinit var ivCloseSbAlpha: ImageView

    private val tattos = intArrayOf(
            R.drawable.image_tatto_01, R.drawable.image_tatto_02, R.drawable.image_tatto_03,
            R.drawable.image_tatto_04, R.drawable.image_tatto_05, R.drawable.image_tatto_06,
            R.drawable.image_tatto_07, R.drawable.image_tatto_08, R.drawable.image_tatto_09,
            R.drawable.image_tatto_010, R.drawable.image_tatto_011, R.drawable.image_tatto_012,
            R.drawable.image_tatto_013, R.drawable.image_tatto_014, R.drawable.image_tatto_015,
            R.drawable.image_tatto_016, R.drawable.image_tatto_017, R.drawable.image_tatto_018,
            R.drawable.image_tatto_019, R.drawable.image_tatto_020, R.drawable.image_tatto_021,
            R.drawable.image_tatto_022, R.drawable.image_tatto_023, R.drawable.image_tatto_024,
            R.drawable.image_tatto_025, R.drawable.image_tatto_026, R.drawable.image_tatto_027,
            R.drawable.image_tatto_028, R.drawable.image_tatto_029, R.drawable.image_tatto_030,
            R.drawable.image_tatto_031, R.drawable.image_tatto_032, R.drawable.image_tatto_033,
            R.drawable.image_tatto_034, R.drawable.image_tatto_035, R.drawable.image_tatto_036,
            R.drawable.image_tatto_037, R.drawable.image_tatto_038, R.drawable.image_tatto_039,
            R.drawable.image_tatto_040
    )

    private val sunglasses = intArrayOf(
            R.drawable.image_sun_glass_01, R.drawable.image_sun_glass_02, R.drawable.image_sun_glass_03,
            R.drawable.image_sun_glass_04, R.drawable.image_sun_glass_05, R.drawable.image_sun_glass_06,
            R.drawable.image_sun_glass_07, R.drawable.image_sun_glass_08, R.drawable.image_sun_glass_09,
            R.drawable.image_sun_glass_010, R.drawable.image_sun_glass_011, R.drawable.image_sun_glass_012,
            R.drawable.image_sun_glass_013, R.drawable.image_sun_glass_014, R.drawable.image_sun_glass_015,
            R.drawable.image_sun_glass_016, R.drawable.image_sun_glass_017, R.drawable.image_sun_glass_018,
            R.drawable.image_sun_glass_019
    )

    private val ties = intArrayOf(
            R.drawable.image_tie_01, R.drawable.image_tie_02, R.drawable.image_tie_03,
            R.drawable.image_tie_04, R.drawable.image_tie_05, R.drawable.image_tie_06,
            R.drawable.image_tie_012, R.drawable.image_tie_014, R.drawable.image_tie_016,
            R.drawable.image_tie_018, R.drawable.image_tie_019, R.drawable.image_tie_020,
            R.drawable.image_tie_021
    )

    private val caps = intArrayOf(
            R.drawable.image_cap_01, R.drawable.image_cap_02, R.drawable.image_cap_03,
            R.drawable.image_cap_04, R.drawable.image_cap_05, R.drawable.image_cap_06,
            R.drawable.image_cap_07, R.drawable.image_cap_08, R.drawable.image_cap_09,
            R.drawable.image_cap_010, R.drawable.image_cap_011, R.drawable.image_cap_012,
            R.drawable.image_cap_013, R.drawable.image_cap_014, R.drawable.image_cap_015,
            R.drawable.image_cap_016, R.drawable.image_cap_017, R.drawable.image_cap_018,
            R.drawable.image_cap_019, R.drawable.image_cap_020, R.drawable.image_cap_021,
            R.drawable.image_cap_022, R.drawable.image_cap_023, R.drawable.image_cap_024
    )

    private val scarfs = intArrayOf(
            R.drawable.image_scarf_01, R.drawable.image_scarf_02, R.drawable.image_scarf_03,
            R.drawable.image_scarf_04, R.drawable.image_scarf_05, R.drawable.image_scarf_06,
            R.drawable.image_scarf_07, R.drawable.image_scarf_08, R.drawable.image_scarf_09,
            R.drawable.image_scarf_010, R.drawable.image_scarf_011, R.drawable.image_scarf_013,
            R.drawable.image_scarf_014
    )

    /**
     * Indexed by the category number passed to showCategory, so positions 0 to 4 must stay in the
     * order of the tattoo, sunglass, tie, cap and scarf buttons and of the type names chosen in
     * the adapter's click handler.
     */
    private val activeArrays = arrayOf(tattos, sunglasses, ties, caps, scarfs,  intArrayOf(R.drawable.eyebrow1, R.drawable.eyebrow2, R.drawable.eyebrow3, R.drawable.eyebrow4, R.drawable.eyebrow5, R.drawable.eyebrow6, R.drawable.eyebrow7, R.drawable.eyebrow8, R.drawable.eyebrow9, R.drawable.eyebrow10, R.drawable.eyebrow11, R.drawable.eyebrow12, R.drawable.eyebrow13, R.drawable.eyebrow14))
    /**
     * Assigned only in showCategory; the adapter reads it for both the item count and each bound
     * thumbnail.
     */
    private lateinit var activeArray: IntArray
    /**
     * Category of the current list, used by the adapter to pick the type string passed to
     * addSticker.
     */
    private var activeIndex: Int = 0
    /**
     * Replaced in onCreate by the display width in pixels.
     */
    private var screenWidth = 600

    /**
     * Hides the open panels, switches the list to the chosen category and shows it with its hide
     * button. Every switch either shows a loaded interstitial or requests a new one. All five
     * icons and labels are reset to black before the chosen one is tinted, so only one stays
     * highlighted; an index outside 0 to 4 leaves all of them black. For example, showCategory(2)
     * lists the 13 tie drawables and tints the tie button.
     */
    private fun showCategory(index: Int) {
        hideItemPanel()
        activeArray = activeArrays[index]
        activeIndex = index
        // The adapter holds no list of its own, so it must be told to rebind after activeArray
        // changes.
        rvItemAdapter.notifyDataSetChanged()
        rvItems.visibility = View.VISIBLE
        ivHide.visibility = View.VISIBLE
        if (adMobInterstitial.isLoaded) {
            adMobInterstitial.show()
        } else {
            // Ad wasn't loaded.
            val adRequest = AdRequest.Builder().build()
            adMobInterstitial.loadAd(adRequest)
        }
        ivTattoo.setColorFilter(blackColor)
        ivSunglass.setColorFilter(blackColor)
        ivTie.setColorFilter(blackColor)
        ivCap.setColorFilter(blackColor)
        ivScarf.setColorFilter(blackColor)
        tvTattoo.setTextColor(blackColor)
        tvSunglass.setTextColor(blackColor)
        tvTie.setTextColor(blackColor)
        tvCap.setTextColor(blackColor)
        tvScarf.setTextColor(blackColor)
        when (index) {
            0 -> {
                ivTattoo.setColorFilter(primaryColor)
                tvTattoo.setTextColor(primaryColor)
            }
            1 -> {
                ivSunglass.setColorFilter(primaryColor)
                tvSunglass.setTextColor(primaryColor)
            }
            2 -> {
                ivTie.setColorFilter(primaryColor)
                tvTie.setTextColor(primaryColor)
            }
            3 -> {
                ivCap.setColorFilter(primaryColor)
                tvCap.setTextColor(primaryColor)
            }
            4 -> {
                ivScarf.setColorFilter(primaryColor)
                tvScarf.setTextColor(primaryColor)
            }
        }
    }

    /**
     * Builds the screen: reads the display width, binds views, creates helpers, loads the base
     * image, sizes the save area, starts the first ad request and attaches every click and slider
     * listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accesories)
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        screenWidth = metrics.widthPixels
        // Must run before any lateinit view or colour field is touched below.
        initViews()
        saveUtils = ImageSaver(this)
        myUtils = ViewUtils(this)
        progressDialog = ProgressDialog(this@AccesoriesActivity)
        progressDialog.setCancelable(false)
        rvItemAdapter = StickerItemAdapter()
        // Reads the image stored under "MyImage"; SaveImageTask writes to the same key, so a save
        // replaces the picture this screen started from.
        bitmapMain = saveUtils.loadImage("MyImage")
        // computeScaledSize is called with 120 as its second argument and returns a width and
        // height; if either is zero, rlSave keeps the layout parameters from the XML.
        val size = ViewUtils(this).computeScaledSize(bitmapMain, 120)
        if (size[0] != 0 && size[1] != 0) {
            // rlSave is sized and centred here, so the bitmap captured from it on save has these
            // dimensions.
            val params = RelativeLayout.LayoutParams(size[0], size[1])
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            rlSave.layoutParams = params
        }
        ivMain.setImageBitmap(bitmapMain)
        // The interstitial is first requested here; later requests come from setupAdListener after
        // it closes and from showCategory when it is not ready.
        adMobInterstitial = InterstitialAd(applicationContext)
        adMobInterstitial.adUnitId = getString(R.string.ad_mob_sticker_full)
        val adRequest = AdRequest.Builder().build()
        adMobInterstitial.loadAd(adRequest)
        setupAdListener()
        rvItems.adapter = rvItemAdapter
        llTattoo.setOnClickListener { showCategory(0) }
        llSunglass.setOnClickListener { showCategory(1) }
        llTie.setOnClickListener { showCategory(2) }
        llCap.setOnClickListener { showCategory(3) }
        llScarf.setOnClickListener { showCategory(4) }
        llFlip.setOnClickListener {
            if (currentSticker != null) {
                currentSticker?.flipHorizontal()
                currentSticker?.invalidate()
            }
        }
        // Sends the selected sticker's bitmap to EraseCropActivity through its static setter with
        // the "isSticker" flag; request code 2 is what onActivityResult matches to apply the
        // edited bitmap. The toast only shows when a sticker is still selected but the container
        // has no children.
        llErase.setOnClickListener {
            if (currentSticker != null) {
                if (flStickers.childCount > 0) {
                    try {
                        EraseCropActivity.setSourceBitmap(currentSticker?.bitmap)
                        val eraseIntent = Intent(this, EraseCropActivity::class.java).putExtra("isSticker", true)
                        startActivityForResult(eraseIntent, 2)
                    } catch (ex: IndexOutOfBoundsException) {
                        ex.printStackTrace()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } else {
                    Toast.makeText(this, "please add styles...", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Hands the selected sticker's bitmap to StickerPaintActivity through its static
        // resultBitmap field, the same field onActivityResult reads back for request code 1.
        llPaint.setOnClickListener {
            if (currentSticker != null) {
                val intent = Intent(this, StickerPaintActivity::class.java)
                StickerPaintActivity.resultBitmap = currentSticker?.bitmap
                startActivityForResult(intent, 1)
            }
        }
        // Removes the selected sticker, then selects the last child of flStickers, the one drawn
        // on top, and shows its border. When none are left, the selection is cleared and both the
        // sticker bar and the alpha bar are hidden.
        llDelete.setOnClickListener {
            if (currentSticker != null) {
                flStickers.removeView(currentSticker)
            }
            if (flStickers.childCount > 0) {
                currentSticker = flStickers.getChildAt(flStickers.childCount - 1) as NewStickerView
                currentSticker?.borderVisibility = true
            } else {
                currentSticker = null
                llStickerbar.visibility = View.GONE
                llSbAlpha.visibility = View.GONE
            }
        }
        ivHide.setOnClickListener { hideItemPanel() }
        // Hides the panels and turns off every sticker border so borders do not appear in the
        // captured image, then captures rlSave, which holds the photo and the stickers, and saves
        // the capture in the background.
        ivSave.setOnClickListener {
            hideItemPanel()
            if (flStickers.childCount > 0) {
                for (i in 0 until flStickers.childCount) {
                    (flStickers.getChildAt(i) as NewStickerView).borderVisibility = false
                }
            }
            myUtils.captureView(rlSave)
            SaveImageTask().execute(myUtils.captureView(rlSave))
        }
        ivCloseSbAlpha.setOnClickListener { llSbAlpha.visibility = View.GONE }
        // The slider runs from 0 to 255 and starts full; each change is written straight to the
        // selected sticker's bitmapAlpha, and nothing happens when no sticker is selected.
        sbAlpha.max = 255
        sbAlpha.progress = 255
        sbAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (currentSticker != null) {
                    currentSticker?.bitmapAlpha = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Resolves the two highlight colours, binds every view used by the activity and lays the item
     * list out as a two-column grid.
     */
    private fun initViews() {
        primaryColor = ContextCompat.getColor(this, R.color.colorPrimary)
        blackColor = ContextCompat.getColor(this, R.color.black)
        flStickers = findViewById<FrameLayout>(R.id.fl_stickers)
        rlSave = findViewById<RelativeLayout>(R.id.rl_save)
        ivMain = findViewById<ImageView>(R.id.iv_main)
        ivHide = findViewById<ImageView>(R.id.iv_hide)
        ivSave = findViewById<ImageView>(R.id.iv_save)
        rvItems = findViewById<RecyclerView>(R.id.rv_items)
        llTattoo = findViewById<LinearLayout>(R.id.ll_tattoo)
        ivTattoo = findViewById<ImageView>(R.id.iv_tattoo)
        tvTattoo = findViewById<TextView>(R.id.tv_tattoo)
        llSunglass = findViewById<LinearLayout>(R.id.ll_sunglass)
        ivSunglass = findViewById<ImageView>(R.id.iv_sunglass)
        tvSunglass = findViewById<TextView>(R.id.tv_sunglass)
        llTie = findViewById<LinearLayout>(R.id.ll_tie)
        ivTie = findViewById<ImageView>(R.id.iv_tie)
        tvTie = findViewById<TextView>(R.id.tv_tie)
        llCap = findViewById<LinearLayout>(R.id.ll_cap)
        ivCap = findViewById<ImageView>(R.id.iv_cap)
        tvCap = findViewById<TextView>(R.id.tv_cap)
        llScarf = findViewById<LinearLayout>(R.id.ll_scarf)
        ivScarf = findViewById<ImageView>(R.id.iv_scarf)
        tvScarf = findViewById<TextView>(R.id.tv_scarf)
        llFlip = findViewById<LinearLayout>(R.id.ll_flip)
        llErase = findViewById<LinearLayout>(R.id.ll_erase)
        llPaint = findViewById<LinearLayout>(R.id.ll_paint)
        llDelete = findViewById<LinearLayout>(R.id.ll_delete)
        llStickerbar = findViewById<LinearLayout>(R.id.ll_sticker_bar)
        sbAlpha = findViewById<SeekBar>(R.id.sb_alpha)
        llSbAlpha = findViewById<LinearLayout>(R.id.ll_sb_alpha)
        ivCloseSbAlpha = findViewById<ImageView>(R.id.iv_close_sb)
        rvItems.layoutManager = GridLayoutManager(this, 2)
    }

    /**
     * Collapses the item list, its hide button, the sticker bar and the alpha bar. It is called
     * before a category switch, after a thumbnail is picked, from the hide button and before
     * saving.
     */
    private fun hideItemPanel() {
        rvItems.visibility = View.GONE
        ivHide.visibility = View.GONE
        llStickerbar.visibility = View.GONE
        llSbAlpha.visibility = View.GONE
    }

    /**
     * After the user closes an interstitial, a new one is requested so a later category switch has
     * one ready.
     */
    private fun setupAdListener() {
        adMobInterstitial.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                val adRequest = AdRequest.Builder().build()
                adMobInterstitial.loadAd(adRequest)
            }
        })
    }

    /**
     * Both static result bitmaps are read on every return. The paint result is applied only for
     * request code 1 and the erase result only for code 2, each with RESULT_OK and a non-null
     * bitmap, replacing the selected sticker's bitmap; with no selected sticker the assignment
     * does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val bitmap = StickerPaintActivity.resultBitmap
        if (resultCode == RESULT_OK && requestCode == 1 && bitmap != null) {
            currentSticker?.bitmap = bitmap
        }
        val eraseBitmap = EraseCropActivity.resultBitmap
        if (requestCode == 2 && resultCode == RESULT_OK && eraseBitmap != null) {
            currentSticker?.bitmap = eraseBitmap
        }
    }

    /**
     * Adds the picked drawable as a sticker of the given type. The loop finds the first child
     * whose keyValue matches the type ignoring case. For every type except "Tattoo" a match gets
     * the new bitmap instead of a new view, so there is at most one sunglass, tie, cap or scarf
     * sticker while tattoos stack. For example, picking two caps leaves one cap view showing the
     * second, while picking two tattoos adds two views.
     */
    private fun addSticker(stickerBmp: Bitmap, type: String) {
        llStickerbar.visibility = View.VISIBLE
        var isNewChild = true
        var existingIndex = 0
        for (i in 0 until flStickers.childCount) {
            val child = flStickers.getChildAt(i) as NewStickerView
            if (child.keyValue.equals(type, ignoreCase = true)) {
                isNewChild = false
                existingIndex = i
                break
            }
        }
        if (type != "Tattoo" && !isNewChild) {
            val child = flStickers.getChildAt(existingIndex) as NewStickerView
            child.bitmap = stickerBmp
            currentSticker = child
        } else {
            // A new sticker starts with bitmapAlpha 225, the borders of the existing stickers are
            // cleared, and keyValue is set to the type so later calls can find it before it is
            // added on top of the others.
            currentSticker = NewStickerView(this)
            currentSticker!!.bitmap = stickerBmp
            currentSticker!!.bitmapAlpha = 225
            currentSticker!!.setListener(object : NewStickerView.StickerTouchListener {
                override fun onTouch(view: NewStickerView?) {
                    for (i in 0 until flStickers.childCount) {
                        (flStickers.getChildAt(i) as NewStickerView).borderVisibility = false
                    }
                    view!!.borderVisibility = true
                    currentSticker = view
                    llStickerbar.visibility = View.VISIBLE
                    sbAlpha.progress = currentSticker!!.bitmapAlpha
                }
            })
            for (i in 0 until flStickers.childCount) {
                val child = flStickers.getChildAt(i) as NewStickerView
                if (child.borderVisibility) child.borderVisibility = false
            }
            currentSticker!!.keyValue = type
            flStickers.addView(currentSticker)
        }
        // Installed on the current sticker in both branches. On touch it clears every border when
        // there is more than one sticker, marks the touched one, makes it current, shows the
        // sticker bar and alpha bar and moves the slider to that sticker's alpha.
        currentSticker!!.setListener(object : NewStickerView.StickerTouchListener {
            override fun onTouch(view: NewStickerView?) {
                if (view != null) {
                    if (flStickers.childCount > 1) {
                        for (i in 0 until flStickers.childCount) {
                            (flStickers.getChildAt(i) as NewStickerView).borderVisibility = false
                        }
                    }
                    view.borderVisibility = true
                    currentSticker = view
                    llStickerbar.visibility = View.VISIBLE
                    llSbAlpha.visibility = View.VISIBLE
                    sbAlpha.progress = view.bitmapAlpha
                }
            }
        })
    }

    /**
     * Asks for confirmation before leaving. Exit opens MainActivity2 and finishes this activity,
     * and Cancel only closes the dialog.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Exit?")
                .setMessage("Are you sure want to exit?")
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("Exit", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        val intent = Intent(this@AccesoriesActivity, MainActivity2::class.java)
                        startActivity(intent)
                        finish()
                    }
                })
                .setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        builder.create().show()
    }

    /**
     * Closes a progress dialog that is still showing so it does not outlive the activity, and
     * detaches the adapter from the list.
     */
    override fun onDestroy() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
        rvItems.adapter = null
        super.onDestroy()
    }

    /**
     * Inner adapter with no data of its own; it shows the outer activeArray and calls the
     * activity's hideItemPanel and addSticker.
     */
    private inner class StickerItemAdapter : RecyclerView.Adapter<StickerItemAdapter.ItemViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
            val view = layoutInflater.inflate(R.layout.item_rv_images, viewGroup, false)
            return ItemViewHolder(view)
        }

        /**
         * Loads the thumbnail through Picasso from the drawable id. The click handler reads
         * adapterPosition at click time instead of the bound position and ignores negative values,
         * which RecyclerView reports when the holder no longer has a position. It decodes the full
         * drawable and maps activeIndex 0 to 4 to a type name; other values add nothing.
         */
        override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
            Picasso.with(this@AccesoriesActivity)
                    .load(activeArray[viewHolder.adapterPosition])
                    .into(viewHolder.imageView)
            viewHolder.imageView.setOnClickListener(View.OnClickListener {
                if (viewHolder.adapterPosition >= 0) {
                    val stickerBmp = BitmapFactory.decodeResource(resources, activeArray[viewHolder.adapterPosition])
                    hideItemPanel()
                    when (activeIndex) {
                        0 -> addSticker(stickerBmp, "Tattoo")
                        1 -> addSticker(stickerBmp, "Sunglass")
                        2 -> addSticker(stickerBmp, "Tie")
                        3 -> addSticker(stickerBmp, "Cap")
                        4 -> addSticker(stickerBmp, "Scarf")
                    }
                }
            })
        }

        /**
         * Follows the length of whichever category array is active.
         */
        override fun getItemCount(): Int = activeArray.size

        /**
         * Holds the thumbnail view so binding does not repeat the lookup.
         */
        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView: ImageView = itemView.findViewById<ImageView>(R.id.image_rv_images)
        }
    }

    /**
     * Writes the captured bitmap under "MyImage" on a background thread while a non-cancellable
     * progress dialog shows. Back on the main thread, it closes the dialog, opens MainActivity2
     * and finishes this activity. doInBackground returns true in every case, so the result check
     * in onPostExecute always passes.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SaveImageTask : AsyncTask<Bitmap, Void, Boolean>() {
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog.setMessage("Processing Image")
            progressDialog.show()
        }

        override fun doInBackground(vararg bitmaps: Bitmap): Boolean? {
            saveUtils.saveImage(bitmaps[0], "MyImage")
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            if (result!!) {
                progressDialog.dismiss()
                val intent = Intent(this@AccesoriesActivity, MainActivity2::class.java)
                startActivity(intent)
                finish()
            }
        }
    }
}
