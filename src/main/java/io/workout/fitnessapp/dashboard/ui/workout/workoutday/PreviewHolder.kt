/*
 * Shows one exercise as a row with a thumbnail, name and mm:ss duration, plus a button that
 * expands an inline video. A player exists only while the row is open: opening builds a new
 * SimpleExoPlayer for the exercise's video, and closing, rebinding or opening another row stops
 * and releases it. The holders of one PreviewListAdapter share holderList, which lets any row
 * close its siblings before it opens.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutday

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.Exercise
import io.workout.fitnessapp.utils.BASE_URL

class PreviewHolder(inflater: LayoutInflater, parent: ViewGroup, var holderList: ArrayList<PreviewHolder>) : RecyclerView.ViewHolder(
    inflater.inflate(R.layout.item_exercise_preview, parent, false)) {


    /**
     * Non-null only while this row's video is open; releasePlayer sets it back to null.
     */
    private var simpleExoPlayer: SimpleExoPlayer? = null

    private val imageSectionHeader: ImageView = itemView.findViewById(R.id.imageView48)

    private var playerView: PlayerView = itemView.findViewById(R.id.preview_exercise_view)

    private val videoName: TextView? = itemView.findViewById(R.id.tv_video_name)
    private val videoDuration: TextView? = itemView.findViewById(R.id.tv_video_duration)

    /**
     * Called on every listed row when an exercise expands or its block closes, and on each bind;
     * hides the video and frees its player.
     */
    fun close() {
        playerView.visibility = View.GONE
        imageSectionHeader.setImageResource(R.drawable.ic_arrow_close)
        releasePlayer()
    }

    /**
     * Overwrites the field with a new player, so any earlier one must already be released; the
     * open click ensures this by closing every row first, this one included.
     */
    private fun initPlayer(videoUrl: String) {
        simpleExoPlayer =
            SimpleExoPlayer.Builder(itemView.context).build()
        playerView.player = simpleExoPlayer
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        simpleExoPlayer?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING

        val uri = Uri.parse(videoUrl)
        val mediaSource = buildMediaSource(uri)
        // Playback starts by itself once enough is buffered; both true arguments reset position
        // and state, so each open plays from the start.
        simpleExoPlayer?.playWhenReady = true
        simpleExoPlayer?.prepare(mediaSource, true, true)
    }

    private fun releasePlayer() {
        if(simpleExoPlayer != null) {
            simpleExoPlayer?.stop()
            simpleExoPlayer?.release()
            simpleExoPlayer = null
        }
    }

    fun bind(exercise: Exercise) {
        // A rebound row starts closed, so an open video of its former exercise stops and frees
        // its player.
        close()
        // exercise.duration is in seconds; e.g. 125 shows as "02:05", zero-padded like the other
        // timers.
        val second = exercise.duration % 60
        val minutes = exercise.duration / 60

        videoName?.text = exercise.name
        videoDuration?.text = String.format("%02d:%02d", minutes, second)

        itemView.findViewById<View>(R.id.btn_preview_open).setOnClickListener(
            View.OnClickListener {
                // The player view's visibility is the open state: visible means collapse and free
                // the player, otherwise open.
                if (playerView.visibility == View.VISIBLE)
                {
                    playerView.visibility = View.GONE
                    imageSectionHeader.setImageResource(R.drawable.ic_arrow_close)
                    releasePlayer()
                }
                else {
                    // Sibling rows, this one included, close first, so at most one video in this
                    // list plays at a time.
                    for (holder in holderList) holder?.close()
                    playerView.visibility = View.VISIBLE
                    imageSectionHeader.setImageResource(R.drawable.ic_arrow_open)
                    initPlayer(BASE_URL + exercise.video.url)
                }
            }
        )

        // The thumbnail path is also relative to BASE_URL; the gray placeholder shows until the
        // image loads.
        Glide
            .with(itemView.context)
            .load( BASE_URL + exercise.imageUrl )
            .placeholder(R.drawable.gray_background)
            .into(itemView.findViewById<ImageView>(R.id.iv_exercise_image))

    }

    /**
     * A progressive source reads a single media file rather than an adaptive stream; the factory
     * is given "none" as its user agent.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        // Create a default DataSourceFactory.
        val dataSourceFactory: DataSource.Factory =
            DefaultDataSourceFactory(itemView.context, "none")
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }
}
