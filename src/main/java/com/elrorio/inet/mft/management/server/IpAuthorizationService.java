/*
 * Turns IPAuthorizationServiceDescriptor settings into LoginFailureBlocker services and back,
 * inside the event-driven service framework. A CreateServiceRequest with a matching descriptor is
 * checked for permission and then answered with a new blocker built from the descriptor's
 * attempts, timeout and restoring timeout. A DescriptorRequest for a blocker is answered with a
 * descriptor rebuilt from the blocker's value, failure window and block duration. All handlers are
 * synchronized on the instance, so at most one runs at a time. Event binding happens in the
 * constructor, so the object starts receiving events as soon as it is built.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.LoginFailureBlocker;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class IpAuthorizationService extends AbstractServiceHandler implements ServiceEventHandler {

   public IpAuthorizationService(EventContext context, String sessionName, DataFileFactory factory) {
      super(context, sessionName, factory);
      this.logInfo(strings[0]);
      this.bindEvents();
   }

   /**
    * Requests for other descriptor types are ignored so that other handlers can serve them. A
    * permission failure becomes a PermissionDeniedResponse. Any other failure is logged as a
    * warning and wrapped in an ErrorResponse, so the request always ends with either a service or
    * an error.
    */
   public synchronized void handle(CreateServiceRequest request) {
      if(this.supports(request.getDescriptor())) {
         try {
            this.checkPermission(request, LoginFailureBlocker.class);
            // The cast is guaranteed by the exact-class check in supports.
            IPAuthorizationServiceDescriptor descriptor = (IPAuthorizationServiceDescriptor)request.getDescriptor();
            request.setService(new LoginFailureBlocker(request.getContext(), descriptor.getMaxAttempts(), descriptor.getMaxTimeout(), descriptor.getRestoringTimeout()));
         } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
         } catch (Throwable e) {
            logger.log(Level.WARNING, strings[1], e);
            request.setError(new ErrorResponse(e));
         }

      }
   }

   public synchronized void handle(DescriptorRequest request) {
      if(this.isDbService(request.getService())) {
         LoginFailureBlocker service = (LoginFailureBlocker)request.getService();
         // Maps the blocker back into descriptor form in the same argument order used for
         // creation: value, failure window, block duration.
         request.setDescriptor(new IPAuthorizationServiceDescriptor(service.getValue(), service.getFailureWindow(), service.getBlockDuration()));
      }
   }

   public synchronized void handle(AccessEvent event) {
      this.denyIfMismatched(event, IPAuthorizationServiceDescriptor.class, LoginFailureBlocker.class);
   }

   public synchronized void handle(ServiceBindEvent event) {
      // Registers LoginFailureBlocker as a service type this handler manages.
      event.addServiceType(LoginFailureBlocker.class);
   }

   protected void bindEvents() {
      // Keeps the base class bindings and adds ServiceBindEvent on top.
      super.bindEvents();
      this.context.bind(ServiceBindEvent.class, this);
   }

   protected boolean supports(ServiceDescriptor descriptor) {
      // Compares exact classes, so subclasses of the descriptor are not supported, and a null
      // descriptor throws NullPointerException.
      return IPAuthorizationServiceDescriptor.class.equals(descriptor.getClass());
   }

   private boolean isDbService(Service service) {
      // Matches only the exact LoginFailureBlocker class, not subclasses.
      return LoginFailureBlocker.class.equals(service.getClass());
   }

   private static final String[] strings = new String[]{decode(toChars("")), decode(toChars(""))};

   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1) {
         // One-character inputs alone get the XOR with 98.
         chars[0] = (char)(chars[0] ^ 98);
      }

      return chars;
   }

   // Decodes the XOR-obfuscated string constants.
   private static String decode(char[] chars) {
      int length = chars.length;
      for(int i = 0; length > i; ++i) {
         char c = chars[i];
         int key;
         // For example, index 9 gives 9 % 5 = 4, which falls to the default key of 98.
         switch(i % 5) {
         case 0:
            key = 68;
            break;
         case 1:
            key = 51;
            break;
         case 2:
            key = 43;
            break;
         case 3:
            key = 85;
            break;
         default:
            key = 98;
         }
         chars[i] = (char)(c ^ key);
      }

      return (new String(chars)).intern();
   }
}
