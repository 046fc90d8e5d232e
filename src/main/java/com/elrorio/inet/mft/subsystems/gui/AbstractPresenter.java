/*
 * Base presenter for a service settings screen that keeps the last saved descriptor of type D.
 * init and discardChanges fill the view from that descriptor through initView, or through
 * initDefaultView when there is none yet. applyChanges builds a new descriptor from the view,
 * wraps it in a set request from createSetRequest and runs it as a ManageServiceTask. The stored
 * descriptor is replaced only when that succeeds, and any failure goes to the view's displayError.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.DescriptorSetRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

public abstract class AbstractPresenter<D extends ServiceDescriptor, V extends ServiceSettingsView> implements ServiceSettingsPresenter<V> {
   protected final EventContext context;
   protected final String domainName;
   /**
    * Null until a descriptor is passed in or saved; its presence decides between initView and
    * initDefaultView.
    */
   private D descriptor;
   public static int instanceCount = 0;

   protected AbstractPresenter(EventContext context, String domainName, D descriptor) {
      int flag = instanceCount;
      Assert.notNull(context);
      this.context = context;
      this.domainName = domainName;
      this.descriptor = descriptor;
      if (AbstractEvent.branchFlag != 0) {
         instanceCount = flag + 1;
      }

   }

   public void init(V view) {
      if (this.descriptor != null) {
         this.initView(this.descriptor, view);
         if (instanceCount == 0) {
            return;
         }
      }

      this.initDefaultView(view);
   }

   public void applyChanges(V view) {
      D descriptor = this.newDescriptor(view);

      try {
         this.saveDescriptor(descriptor);
         // Assigned only after a successful save, so a failed save leaves the old descriptor for
         // discardChanges to restore.
         this.descriptor = descriptor;
      } catch (Throwable e) {
         view.displayError(e);
      }

   }

   public void discardChanges(V view) {
      if (this.descriptor != null) {
         this.initView(this.descriptor, view);
         if (instanceCount == 0) {
            return;
         }
      }

      this.initDefaultView(view);
   }

   protected abstract void initView(D descriptor, V view);

   protected abstract void initDefaultView(V view);

   protected abstract D newDescriptor(V view);

   protected abstract DescriptorSetRequest<D, ?> createSetRequest(D descriptor);

   private void saveDescriptor(D descriptor) throws Throwable {
      DescriptorSetRequest<D, ?> request = this.createSetRequest(descriptor);
      new ManageServiceTask<>(this.context, request).perform();
   }
}
