/*
 * Keeps a list of video items as LiveData. It fills the list from a locally stored list when that
 * list has entries, and otherwise from a repository. init must run first, because the fallback
 * path reads the lateinit repository. The load runs in viewModelScope, and results are posted, so
 * observers receive them on the main thread.
 */
package com.taltalio.hchjnshde.viewmodel

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.taltalio.hchjnshde.bean.VideoItemBean
import com.taltalio.hchjnshde.bean.VideoLoadRespository
import com.taltalio.hchjnshde.utils.MMKVUtils
import com.ok.common.base.BaseViewModel

import kotlinx.coroutines.launch

class VideoListViewModel : BaseViewModel() {
    private lateinit var videoLoadRepository: VideoLoadRespository
    private val _videoInfoList = MutableLiveData<List<VideoItemBean>>()
    val videoList: LiveData<List<VideoItemBean>> = _videoInfoList
    fun init(context: Context) {
        videoLoadRepository = VideoLoadRespository(context.applicationContext)
    }

    fun getVideoInfoList() {
        viewModelScope.launch {
            try {
                // Nothing stored under this key counts as an empty list, so the repository is asked.
                val list = MMKVUtils.getVideoList("videolistbean").orEmpty()
                if (list.isNotEmpty()) {
                    _videoInfoList.postValue(list)
                } else {
                    val videos = videoLoadRepository.loadVideos()
                    _videoInfoList.postValue(videos)
                }

            } catch (e: Exception) {
                // Any exception is only logged, including the one thrown when the repository was
                // never initialised, and videoList then keeps its previous value.
                Log.e("photoListViewModel", "Error fetching contacts", e)
            }
        }
    }
}
