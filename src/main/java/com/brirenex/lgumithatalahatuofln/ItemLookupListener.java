/*
 * Passes a lookup result for one item to the owner's handleLookupResult. On error, it keeps the
 * message only when the status code is -3 or -1.
 */
package com.brirenex.lgumithatalahatuofln;

final class ItemLookupListener implements Downloader.LoadCallback
{
	  final Audioplayer_1590727362_905e84ccea owner;
	  final AudioItem item;

	  ItemLookupListener(Audioplayer_1590727362_905e84ccea audioplayer, AudioItem item)
	  {
	    this.owner = audioplayer;
	    this.item = item;
	  }

	  @Override
	  public final void onLoaded(LoadResult result)
	  {
	    owner.handleLookupResult(item, result);
	  }

	  @Override
	  public final void onError(String errorMessage, int statusCode)
	  {
	    // Any other code drops the message and leaves lookupErrorMessage as it was.
	    if ((statusCode == -3) || (statusCode == -1))
	      owner.lookupErrorMessage = errorMessage;
	  }

}
