package com.mitanix.dx.model

import com.mitanix.dx.base.BaseRepository
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.model.http.Trans
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Image recognition answer: the keywords found in the picture.
 */
data class Recognition(val result: List<Keyword>? = null) {
    data class Keyword(val keyword: String = "")
}

/**
 * The server's image recognition and translation services.
 */
interface RecognitionService {
    @FormUrlEncoded
    @POST("/ai/recognize")
    suspend fun recognize(@Field("image") image: String): Recognition

    @FormUrlEncoded
    @POST("/ai/translate")
    suspend fun translate(@Field("text") text: String): Trans
}

/**
 * Search history (Room), hot words, and image search (recognition, then translation).
 */
class SearchRepository(private val wordDao: WordDao) : BaseRepository() {

    private val recognition by lazy { RetrofitHelper.retrofit.create(RecognitionService::class.java) }

    suspend fun getHotSearchWords(): HttpResult<List<String>> = Repository().getHotSearchWords()

    /**
     * Recognises the Base64-encoded image [imgStr].
     */
    suspend fun load(imgStr: String) = apiCall { recognition.recognize(imgStr) }

    suspend fun trans(text: String) = apiCall { recognition.translate(text) }

    suspend fun insert(word: Word) = wordDao.insert(word)

    suspend fun queryHistory() = wordDao.getAllWords()

    suspend fun deleteAll() = wordDao.deleteAll()

    suspend fun delete(word: Word) = wordDao.delete(word)
}
