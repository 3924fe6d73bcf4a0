package zpfr.filter

import android.util.SparseArray
import zenderex.SizeCappedList
import java.util.Random
import kotlin.math.abs

class BucketComputationTimeModel: ComputationTimeModel {
    private var name:String
    private var sampleCount:Int = 0
    private var totalPixelsProcessed: Long = 0
    private var totalTimeInNanos: Long = 0
    private var defaultPerPixelProcessingTimeInS = 1.0 / 1000000.0 // 1Million pixels per second

    constructor(name: String) {
        this.name = name
    }

    constructor(name: String, defaultPerPixelProcessingTimeInS: Double) {
        this.name = name
        this.defaultPerPixelProcessingTimeInS = defaultPerPixelProcessingTimeInS
    }

    //buckets are based on pizels to process
    private var buckets = SparseArray<Bucket>();
    data class Sample(var pixelsProcessed:Int = 0, var timeInNanos:Long = 0)
    data class Bucket(var pixelCount:Int = 0, var totalPixelsProcessed:Long = 0, var totalTimeInNanos:Long = 0,
                      var samples: SizeCappedList<Sample> = SizeCappedList(MAX_BUCKET_SIZE))

    companion object {
        val TAG:String = BucketComputationTimeModel::class.java.toString()
        var MAX_BUCKET_COUNT = 5
            private set
        var MAX_BUCKET_SIZE = 10
            private set
        val rnd = Random()
    }

    @Synchronized
    override fun addDataPoint(pixelsProcessed: Int, timeInNanos: Long) {
        this.totalPixelsProcessed += pixelsProcessed.toLong()
        this.totalTimeInNanos += timeInNanos
        this.sampleCount ++
        val index = this.sampleCount

        //assign point to a bucket
        var bucket:Bucket? = this.buckets.get(pixelsProcessed)
        if (bucket == null) {
            if (this.buckets.size() >= MAX_BUCKET_COUNT)
                removeOneBucket()
            bucket = Bucket(pixelsProcessed, 0, 0)
            this.buckets.put(pixelsProcessed, bucket)

        }

        val removedSample = bucket?.samples?.addAndGetRemoved(Sample(pixelsProcessed, timeInNanos));
        bucket.totalPixelsProcessed += (pixelsProcessed - (removedSample?.pixelsProcessed ?: 0))
        bucket.totalTimeInNanos += (timeInNanos - (removedSample?.timeInNanos ?: 0L))
    }

    @Synchronized
    override fun getComputationTimeEstimate(pixelsToProcess: Int): Double {
        if (this.buckets.size() == 0)
            return defaultPerPixelProcessingTimeInS*pixelsToProcess

        //estimate in seconds from all data points
        var globalEstimate = (pixelsToProcess*1e-9*totalTimeInNanos/totalPixelsProcessed)

        //locate corresponding bucket
        var currBucket = buckets.get(pixelsToProcess)
        var keyUsed = pixelsToProcess
        if (currBucket == null)  {
            //no bucket for this size, find the bucket with the closest key
            var minDist = Int.MAX_VALUE
            //linear search to find nearest bucket
            for (currKeyIndex in 0..this.buckets.size()-1) {
                val currKey = this.buckets.keyAt(currKeyIndex)
                val dist = abs(currKey-pixelsToProcess)
                if (dist < minDist) {
                    keyUsed = currKey
                    minDist = dist
                    currBucket = this.buckets.get(keyUsed)
                }
            }
        }

        //estimate based on the bucket found, the estimate may be very wrong, say if
        //we took the whole computation effort as pixels to process -> return smallest
        var bucketEstimate = (pixelsToProcess*1e-9*currBucket.totalTimeInNanos/currBucket.totalPixelsProcessed)
        if (globalEstimate*4 < bucketEstimate) {
            //estimate rejected use the global estimate and drop the bucket
            buckets.remove(keyUsed)
            return globalEstimate
        }

        return bucketEstimate
    }

    @Synchronized
    protected fun removeOneBucket() {
        val whichOne = rnd.nextInt(this.buckets.size()) // 0 <= # < size
        val bucketKey:Int = this.buckets.keyAt(whichOne)
        this.buckets.delete(bucketKey)
    }
}
