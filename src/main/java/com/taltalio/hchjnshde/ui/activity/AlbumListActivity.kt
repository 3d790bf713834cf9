/*
 * Shows the device's albums in a list so the user can tick whole albums, or open one in
 * PhotoListActivity to tick single photos, and returns the ticked albums to the caller. The
 * adapter's album beans are the shared state: the select-all button, album taps and the photo-page
 * result all flip their isSelected flags, and each change ends by recounting selected versus total
 * photos on the confirm button. Confirm trims every chosen album to its chosen photos and sends
 * them back with result code 1005. A feed ad loads into frameContent, and an interstitial may
 * follow the first scroll or an album tap until one has been closed.
 */
package com.taltalio.hchjnshde.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.cybetro.wifiwnmyfhq3by.ad.NewGroMoreFeedAdManager
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.BaseModuleSpUtils
import com.taltalio.hchjnshde.R
import com.taltalio.hchjnshde.bean.AlbumBean
import com.taltalio.hchjnshde.bean.PhotoBean
import com.taltalio.hchjnshde.databinding.ActivityAlbumListBinding
import com.taltalio.hchjnshde.ui.adapter.AlbumListAdapter
import com.taltalio.hchjnshde.viewmodel.AlbunListViewModel
import com.bravanix.ad.mds.IAdView
import com.bravanix.ad.mds.IAdViewListener
import com.bravanix.ad.mds.manager.AdManager
import com.bravanix.ad.mds.utils.AppConfigUtils
import com.bravanix.ad.mds.utils.BaseAdSpUtils
import com.ok.common.base.BaseVMActivity
import com.ok.common.ext.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlbumListActivity : BaseVMActivity<AlbunListViewModel, ActivityAlbumListBinding>(),
    IAdViewListener {
    /**
     * Select-all state toggled by btnSelectType; it decides both the button label and the value
     * written into every album and photo flag.
     */
    var selectAll = false
    lateinit var albumListAdapter: AlbumListAdapter
    private var newGromoreFeedAd: NewGroMoreFeedAdManager? = null

    //滑动列表触发的插屏广告是否已关闭过
    private var isonScrolled_showAD = false

    //触发广告的场景
    private var showADtype: String? = null


    /**
     * Hands the activity to the view model before initData reads mViewModel.albumInfoList.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mViewModel.init(this)
    }


    override fun initData() {
        BaseModuleSpUtils.getInstance().putInt("ocode", 39)
        BaseAdSpUtils.getInstance().getString("isMonitor")
        // Only the ad unit differs between monitor users and other users; both feed ads render
        // into frameContent.
        if (AppConfigUtils.isMonitorUser()) {
            newGromoreFeedAd = NewGroMoreFeedAdManager(
                this@AlbumListActivity, "103827576", mBinding.frameContent
            )
        } else {
            newGromoreFeedAd = NewGroMoreFeedAdManager(
                this@AlbumListActivity, "103455538", mBinding.frameContent
            )
        }
        newGromoreFeedAd?.loadAd()

        albumListAdapter = AlbumListAdapter()
        mBinding.recyAlbumList.layoutManager = LinearLayoutManager(this)
        // With no item animator, notifyItemChanged and notifyDataSetChanged redraw rows without
        // change animations.
        mBinding.recyAlbumList.itemAnimator = null
        mBinding.recyAlbumList.adapter = albumListAdapter
        albumListAdapter.setList(mViewModel.albumInfoList)

        // Captured by the listener below, so the scroll check can pass only once for the life of
        // this listener, whether or not an ad is then requested.
        var isFirstScroll = true
        mBinding.nestedScrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY > 10 && isFirstScroll) {

                // Stays false until onAdClose sees the "滑动列表" type set on the next line, so every
                // request before the first close is still attempted.
                if (isonScrolled_showAD == false) {
                    showADtype = "滑动列表"
                    // 在协程中延迟执行广告展示
                    lifecycleScope.launch {
                        delay(500) // 延迟 500 毫秒展示广告
                        AdManager.loadChapin(
                            this@AlbumListActivity,
                            16,
                            this@AlbumListActivity, object : AdManager.AdLoadListener {
                                override fun onAdLoadFailed(ad: IAdView?) {

                                }
                            })

                    }

                }

                isFirstScroll = false // 只在第一次滑动时触发
            }
        }

    }

    override fun initListener() {
        super.initListener()
        mBinding.imgBack.setOnClickListener {
            finish()
        }

        // Each press flips selectAll, so the next press undoes it; e.g. first press selects
        // everything and relabels the button "取消全选".
        mBinding.btnSelectType.setOnClickListener {
            if (albumListAdapter.data.isNotEmpty()) {
                selectAll = !selectAll
                mBinding.btnSelectType.text =
                    if (selectAll) "取消全选" else "全选"

                // The flags are flipped on the main thread, where the list binds them. The count and
                // list are refreshed only after every album and photo has been updated.
                lifecycleScope.launch {
                    albumListAdapter.data.forEach { albumBean ->
                        // 更新 AlbumBean 的选中状态
                        albumBean.isSelected = selectAll

                        // 确保安全解包 albumBean.list，并修改 PhotoBean 的选中状态
                        albumBean.list?.forEach { photoBean ->
                            photoBean.isSelected = selectAll
                        }
                    }
                    withContext(Dispatchers.Main) {
                        setCountDisplay()
                        albumListAdapter.notifyDataSetChanged()
                    }
                }
            } else {
                // An empty adapter means the album list has not been filled yet, so there is
                // nothing to toggle.
                toast("请先等待获取应用列表")
            }
        }

        // Only albums whose own flag is set are sent; a ticked photo inside an unticked album is
        // dropped.
        mBinding.btnAppinfoSend.setOnClickListener {
            // 过滤出所有选中的 AlbumBean
            val selectedAlbums = albumListAdapter.data.filter { it.isSelected }

            // 处理每个 AlbumBean 中的 PhotoBean，保留选中的 PhotoBean 并更新 photoCount
            selectedAlbums.forEach { albumBean ->
                // 过滤出每个 AlbumBean 中的选中照片
                val selectedPhotos = albumBean.list?.filter { it.isSelected == true }

                // 让选中的照片真正保留，并正确更新 photoCount
                albumBean.list = null  // 清空原有列表
                albumBean.list = selectedPhotos
                albumBean.photoCount = selectedPhotos!!.size // 只记录选中的照片数量
            }

            // 检查是否有选中的相册
            if (selectedAlbums.isNotEmpty()) {
                Log.e("qin", "qin${selectedAlbums.size}${selectedAlbums}")

                // 创建结果 Intent 并传递筛选后的相册和照片
                val resultIntent = Intent()
                // The caller reads the albums under "selectedAlbums" when result code 1005 comes
                // back.
                resultIntent.putParcelableArrayListExtra("selectedAlbums", ArrayList(selectedAlbums))

                // 设置结果码并结束 Activity
                setResult(1005, resultIntent)
                finish()
            } else {
                // 如果没有选中任何相册，显示提示
                Toast.makeText(this, "至少选择一张照片", Toast.LENGTH_SHORT).show()
            }
        }

        // Child clicks are only delivered for views registered here, which is why both ids are
        // added before the listener.
        albumListAdapter.addChildClickViewIds(R.id.img_album_more)
        albumListAdapter.addChildClickViewIds(R.id.fl_album_click)

        // 处理点击事件
        albumListAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.img_album_more -> {
                    // Opens the photo page for this album; request code 8888 is the one
                    // onActivityResult checks for the returned selection.
                    val albumBean = adapter.data[position] as AlbumBean
                    // 跳转到详情页面，传递相册的图片列表
                    val intent = Intent(this, PhotoListActivity::class.java)
                    intent.putExtra("albumId", albumBean.id)  // 传递相册 ID
                    intent.putParcelableArrayListExtra(
                        "photoList",
                        albumBean.list?.let { ArrayList(it) }
                    )  // 传递图片列表
                    startActivityForResult(intent, 8888)
                }

                R.id.fl_album_click -> {
                    // Album taps share the scroll trigger's ad type, so closing an ad from either
                    // path stops both; unlike the scroll path, taps keep requesting on every tap
                    // until that close.
                    if (isonScrolled_showAD == false) {
                        showADtype = "滑动列表"
                        // 在协程中延迟执行广告展示
                        lifecycleScope.launch {
                            delay(500) // 延迟 500 毫秒展示广告
                            AdManager.loadChapin(
                                this@AlbumListActivity,
                                16,
                                this@AlbumListActivity, object : AdManager.AdLoadListener {
                                    override fun onAdLoadFailed(ad: IAdView?) {

                                    }
                                })

                        }

                    }
                    // 获取当前相册
                    val albumBean = albumListAdapter.data[position]
                    // Album and photo flags move together: ticking an album ticks all its photos
                    // and unticking clears them all.
                    albumBean.isSelected = !albumBean.isSelected  // 切换相册选中状态

                    // 同步更新相册下所有照片的选中状态
                    albumBean.list?.forEach { photoBean ->
                        photoBean.isSelected = albumBean.isSelected
                    }

                    // 通知适配器刷新
                    albumListAdapter.notifyItemChanged(position)
                    updateConfirmCount()
                }
            }
        }
    }

    /**
     * Counts on the main thread across every album; e.g. albums of 3 and 2 photos with 2 ticked
     * set the label to "确认(2/5)".
     */
    fun updateConfirmCount() {
        // 遍历 data 中每个相册的 list，并将所有照片汇总
        val allPhotos = arrayListOf<PhotoBean>()
        albumListAdapter.data.forEach { albumBean ->
            // list 须不为 null
            allPhotos.addAll(albumBean.list!!)
        }

        val selectedPhotosCount = allPhotos.filter { it.isSelected }.size

        mBinding.btnAppinfoSend.text = "确认($selectedPhotosCount/${allPhotos.size})"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as backing out of the photo page, leaves the albums untouched.
        if (requestCode == 8888 && resultCode == Activity.RESULT_OK) {
            // 从返回的 Intent 中获取照片列表
            val selectedPhotos = data?.getParcelableArrayListExtra<PhotoBean>("selectedPhotos")

            // 获取返回的相册 ID
            val selectedAlbumId = data?.getLongExtra("albumId", -1)

            if (selectedPhotos != null) {
                // 更新相册列表中的照片列表
                for (albumBean in albumListAdapter.data) {
                    // Only the album whose id matches the returned albumId is replaced; the others
                    // keep their lists and flags.
                    if (selectedAlbumId != null && albumBean.id == selectedAlbumId) {
                        val albumToUpdate =  albumListAdapter.data.firstOrNull { it.id == selectedAlbumId }

                        if (albumToUpdate != null) {
                            // 替换相册的 list
                            albumToUpdate.list = selectedPhotos
                            // The album is chosen exactly when one of its photos is.
                            albumToUpdate.isSelected = selectedPhotos.any { it.isSelected }
                            albumListAdapter.notifyItemChanged(albumListAdapter.data.indexOf(albumToUpdate))
                        }
                    }
                }
                // Recounts after the replacement so the button shows the photo page's choices.
                updateConfirmCount()

                selectedPhotos.forEach {
                    Log.e("qin", "${it.isSelected}")
                }
            }
        }

    }

    /**
     * Same count as updateConfirmCount, but a null list counts as zero photos instead of failing;
     * e.g. lists of 4 (1 ticked), null and 2 (2 ticked) give "确认(3/6)".
     */
    fun setCountDisplay() {
        // The tally runs on Dispatchers.Default while the button text is set back on Main, the
        // only thread allowed to touch views.
        lifecycleScope.launch(Dispatchers.Default) {
            var selectedCount = 0
            var totalPhotoCount = 0

            albumListAdapter.data.forEach {
                totalPhotoCount += (it.list ?: emptyList<PhotoBean>()).size
                selectedCount +=
                    (it.list ?: emptyList<PhotoBean>()).count {
                        it.isSelected
                    }
            }
            withContext(Dispatchers.Main) {
                mBinding.btnAppinfoSend.text =
                    "确认" + "(" + selectedCount + "/" + totalPhotoCount + ")"
            }
        }

    }

    /**
     * Only onAdClose below acts; the other callbacks are left empty.
     */
    override fun onLoad(adView: IAdView) {
    }

    override fun onSuccess(adView: IAdView) {
    }

    override fun onTrigger(adView: IAdView) {
    }

    override fun onNoAd() {
    }

    override fun onLoadError(adView: IAdView) {
    }

    override fun onAdShow(adView: IAdView) {
    }

    override fun onAdClick(adView: IAdView) {
    }

    /**
     * Closing an ad raised by the scroll or album-tap trigger stops both from requesting
     * interstitials again for this activity instance.
     */
    override fun onAdClose(adView: IAdView) {
        if (showADtype == "滑动列表") {
            isonScrolled_showAD = true
        }
    }


    override fun onSkipped() {
    }

    override fun onTimeOut() {
    }

    override fun onError(msg: String) {
    }
}
