/*
 * Binds a wish list row: its name, plus a logo thumbnail loaded from the first of its image paths.
 */
package com.mitanix.dx.view.widget.pop

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.WishList
import com.mitanix.dx.utils.ImageLoader

class SelectWishListAdapter(layoutResId: Int = R.layout.item_select_wish_list) : BaseQuickAdapter<WishList, BaseViewHolder>(layoutResId){

    override fun convert(helper: BaseViewHolder, item: WishList) {
        helper.setText(R.id.tv_wish_list_name,item.name)
        val imageView=helper.getView<ImageView>(R.id.iv_logo)
        val imgs=item.imgs
        // When there are no paths, the logo only gets a gray background and nothing is loaded.
        if(imgs.isNullOrEmpty()){
            imageView.background=ContextCompat.getDrawable(mContext,R.color.Grey100)
        }else{
            // The path is joined straight onto the fixed host with no separator, so the path must
            // supply its own leading slash.
            val imgUrl="http://img.shop.example${imgs[0]}"
            ImageLoader.load(mContext,imgUrl,imageView)
        }
    }

}
