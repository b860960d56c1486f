package com.galvetia.hsmart.imageViewer;

import com.galvetia.hsmart.core.log.Logger;

import java.io.File;

/**
 * Routes viewer navigation to the model and view; image indices start at 1, and index 0 closes the
 * viewer.
 */
public class ImageViewerController {
    private IImageViewer view;
    private ImageViewerModel model;
    private String docId; 
    private String cacheKey;
    private String cacheName;
    private String serverId;
    private int getImageRequestDelayTime;
    
    public static final int DEFAULT_GET_IMAGE_REQUST_RETRY_COUNT = 10;    
    
    /*
     * Constructor
     */
    public ImageViewerController(IImageViewer view, ImageViewerModel model, String docId, int delayTime, String serverId, String cacheKey, String cacheName) {
        
        // set properties
        this.view = view;        
        this.model = model;
        this.docId = docId;
        this.serverId = serverId;
        this.cacheKey = cacheKey;
        this.cacheName = cacheName;
        // A delay of zero or less becomes 1, so the model never gets a non-positive delay between
        // image requests.
        this.getImageRequestDelayTime = (delayTime > 0) ? delayTime : 1;
    }

    /*
     * Getter
     */
    private IImageViewer getView() {
        return view;
    }

    private String getDocId() {
        return docId;
    }

    private String getServerId() {
        return serverId;
    }
    
    private String getCacheKey() {
        return cacheKey;
    }
    
    private String getCacheName() {
        return cacheName;
    }
    
    private int getGetImageRequestDelayTime() {
        return getImageRequestDelayTime;
    }

    private ImageViewerModel getModel() {
        return model;
    }    
    
    /*
     * Overall UI event handling methods
     */    
    public void showCurrentImage() {
        int currentImageIndex = getModel().getImageEventSource().getCurrentImageIndex();
        
        // show the current image
        showSelectedImage(currentImageIndex);
    }
    
    public void showNextImage() {
        ImageEventSource imageEventSource = getModel().getImageEventSource();
        
        // check if all images are completed. if yes, no more next image
        if ( imageEventSource.isCompleted() ) {
            // Only a completed source can say there is no next image; while loading, the index may
            // pass the current count and the server is asked for it.
            if ( imageEventSource.getImageCount() <= imageEventSource.getCurrentImageIndex() ) {
                getView().alertNoMoreImage();
                    
                return;
            }
        }
        
        // get next image index
        int nextImageIndex = imageEventSource.getCurrentImageIndex() + 1; 
        
        // show the next image
        showSelectedImage(nextImageIndex);                
    }

    public void showPrevImage() {
        ImageEventSource imageEventSource = getModel().getImageEventSource();

        int prevImageIndex = 0;
        
        // get prev image index
        if ( imageEventSource.getCurrentImageIndex() > 1 ) {
            prevImageIndex = imageEventSource.getCurrentImageIndex() - 1;
        }
        else {
            getView().alertNoMoreImage();
            
            return;
        }        
        
        // show the prev image
        showSelectedImage(prevImageIndex);
    }
        
    public void showSelectedImage(int selectedImageIndex) {
        Logger.d("[ImageViewerController]", "show a selected image, image index = " + selectedImageIndex);
        
        // if imageIndex is zero, close image viewer
        if ( selectedImageIndex == 0 ) {
            getView().finishImageViewer();
            return;
        }
      
        File cachedImageFile = getModel().getCachedImageFile(selectedImageIndex);
        
        if ( cachedImageFile != null ) {
            // if the file was found, show it
            getModel().getImageEventSource().setCurrentImageIndex(selectedImageIndex);
            getModel().getImageEventSource().setFile(cachedImageFile);
            
            getModel().notifyListenersImageAcquired(getModel().getImageEventSource());
        }
        else {
            // if the file was not found, try to get it from the server
            if ( selectedImageIndex > 0 ) {
                // open a progress dialog
                getView().openProgressDialog();
                
                // try to get a selected image from the server
                // it shows the progress dialog to notify the user to go into waiting status
                getModel().getImage(getDocId(), selectedImageIndex, getGetImageRequestDelayTime(), DEFAULT_GET_IMAGE_REQUST_RETRY_COUNT, getServerId(), getCacheKey(), getCacheName());
            }
            else {
                // Negative indices only log; no dialog opens and no request is sent.
                Logger.d("[ImageViewerController]", "error, illegal argument, image index = " + selectedImageIndex);
            }
        }        
    }
    
    /*
     * Overall methods
     */    
    public void stopAllJobs() {
        // stop getting the file from remote
        getModel().stopToGetImage();
        
    }
        
    public void removeAllCachedImages() {
        getModel().removeAllCachedImageFiles();
    }
    
    public void showDownloadedImageAlready(String filename) {
        Logger.d("[ImageViewerController]", "showDownloadedImageAlready, imageFilename = " + filename);

        int imageIndex = 1; // the first image
        
        boolean isCompleted = true;
        boolean isImageResult = true;
        // Reports one completed, successful image so an already downloaded file goes through the
        // same acquisition path as a fetched one.
        int totalImageCount = 1;
        
        getModel().processImageAcquired(imageIndex, isCompleted, isImageResult, totalImageCount, filename);
    }
}
