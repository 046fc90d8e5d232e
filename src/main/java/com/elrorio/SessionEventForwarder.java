package com.elrorio;

import com.elrorio.inet.events.FtpReplyEvent;
import com.elrorio.inet.event.SessionComparedEvent;
import com.elrorio.inet.event.SessionDualValueEvent;
import com.elrorio.inet.event.SessionHostEvent;
import com.elrorio.inet.event.SessionInfoEvent;
import com.elrorio.inet.event.SessionListener;
import com.elrorio.inet.event.SessionMessageEvent;
import com.elrorio.inet.event.SessionQuotaEvent;
import com.elrorio.inet.event.SessionStatusEvent;
import com.elrorio.inet.event.SessionStringPairEvent;
import com.elrorio.inet.event.SessionSymlinkEvent;
import com.elrorio.inet.event.SessionTransferEvent;

import java.util.Iterator;
import java.util.Vector;

/**
 * Class that implements the SessionListener interface and forwards events
 * to the listeners registered with the owner.
 */
public class SessionEventForwarder implements SessionListener {
    /** Owner whose listeners receive the events. */
    final SessionEventSource owner;
    
    /**
     * Constructor that sets the specified owner.
     * @param owner owner whose listeners receive the events.
     */
    protected SessionEventForwarder(SessionEventSource owner) {
        this.owner = owner;
    }

    /**
     * Receives notification of a host event.
     * @param event host event
     */   
    public void onHostEvent(SessionHostEvent event) {
        int flag = BaseEvent.count;
        for (Iterator i = ((Vector) SessionEventSource.getListeners(owner)).iterator(); i.hasNext();) {
            EventVisitor listener = (EventVisitor) i.next();
            if (listener != null) { 
                listener.visit(new HostEvent(event.getSource(), event.getValue()));
            }
              if (flag != 0) {
                  break;
              }
        }
    }

    /**
     * Receives notification of a status event.
     * @param event status event
     */   
    public void onStatusEvent(SessionStatusEvent event) {
        int flag = BaseEvent.count;
        for (Iterator i = ((Vector) SessionEventSource.getListeners(owner)).iterator(); i.hasNext();) { 
            EventVisitor listener = (EventVisitor) i.next();
            if (listener != null) { 
                listener.visit(new NamedEvent(event.getSource(), event.getValue()));            
            }
              if (flag != 0) {
                  break;
              }
        }
    }

    /**
     * Receives notification of a dual value event.
     * @param event dual value event
     */   
    public void onDualValueEvent(SessionDualValueEvent event) {
        int flag = BaseEvent.count;
        for (Iterator i = ((Vector) SessionEventSource.getListeners(owner)).iterator(); i.hasNext();) { 
            EventVisitor listener = (EventVisitor) i.next();
            if (listener != null) { 
                listener.visit(new DualValueEvent(event.getSource(), event.getValue(),                
                        event.getDetail()));            
            }
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Receives notification of a compared event.
     * @param event compared event
     */   
    public void onComparedEvent(SessionComparedEvent event) {
        int flag = BaseEvent.count;
        for (Iterator i = ((Vector) SessionEventSource.getListeners(owner)).iterator(); i.hasNext();) { 
            EventVisitor listener = (EventVisitor) i.next();
            if (listener != null) { 
                listener.visit(new ComparedEvent(event.getSource(), event.getValue(),              
                        event.getDetail()));            
            }
            if (flag != 0) {
                  break;
            }
        }
    }

    /**
     * Receives notification of a string pair event.
     * @param event string pair event
     */   
    public void onStringPairEvent(SessionStringPairEvent event) {
        int flag = BaseEvent.count;
        for (Iterator i = ((Vector) SessionEventSource.getListeners(owner)).iterator(); i.hasNext();) { 
            EventVisitor listener = (EventVisitor) i.next();
            if (listener != null) { 
                listener.visit(new StringPairEvent(event.getSource(), event.getDetail(),       
                        event.getValue()));            
            }
              if (flag != 0) {
                  break;
              }
        }
    }

    /**
     * Receives notification of an info event; it is not forwarded.
     * @param event info event
     */   
    public void onInfoEvent(SessionInfoEvent event) {
    }

    /**
     * Receives notification of a message event.
     * @param event message event
     */   
    public void onMessageEvent(SessionMessageEvent event) {
        int flag = BaseEvent.count;
        for (Iterator i = ((Vector) SessionEventSource.getListeners(owner)).iterator(); i.hasNext();) { 
            EventVisitor listener = (EventVisitor) i.next();
            if (listener != null) { 
                listener.visit(new MessageEvent2(event.getSource(), event.getValue()));
            }
              if (flag != 0) {
                  break;
              }
        }
    }

    /**
     * Receives notification of a transfer event.
     * @param event transfer event
     */   
    public void onTransferEvent(SessionTransferEvent event) {
        int flag = BaseEvent.count;
        for (Iterator i = ((Vector) SessionEventSource.getListeners(owner)).iterator(); i.hasNext();) { 
            EventVisitor listener = (EventVisitor) i.next();
            if (listener != null) { 
                listener.visit(new TransferEvent(event.getSource(), event.getValue(),      
                        event.getDetail(), event.getStatus(), event.getInfo()));            
            }
              if (flag != 0) {
                  break;
              }
        }
    }

    /**
     * Receives notification of an FTP reply event.
     * @param event FTP reply event
     */   
    public void onFtpReply(FtpReplyEvent event) {
        int flag = BaseEvent.count;
        for (Iterator i = ((Vector) SessionEventSource.getListeners(owner)).iterator(); i.hasNext();) { 
            EventVisitor listener = (EventVisitor) i.next();
            if (listener != null) { 
                listener.visit(new ProxyEvent(event.getSource(), event.getText(),
                        event.getText(), event.getStartTime(), event.getEndTime(), event.getType()));            
            }
              if (flag != 0) {
                  break;
              }
        }
    }

    /**
     * Receives notification of a quota event.
     * @param event quota event
     */   
    public void onQuotaEvent(SessionQuotaEvent event) {
        int flag = BaseEvent.count;
        for (Iterator i = ((Vector) SessionEventSource.getListeners(owner)).iterator(); i.hasNext();) { 
            EventVisitor listener = (EventVisitor) i.next();
            if (listener != null) { 
                listener.visit(new QuotaEvent(event.getSource(), event.getValue(),
                        event.getDetail(), event.getStatus()));            
            }
            if (flag != 0) {
                break;
            }
        }
    }
    
    /**
     * Receives notification of a symlink event.
     * @param event symlink event
     */   
    public void onSymlinkEvent(SessionSymlinkEvent event) {
        int flag = BaseEvent.count;
        for (Iterator i = ((Vector) SessionEventSource.getListeners(owner)).iterator(); i.hasNext();) { 
            EventVisitor listener = (EventVisitor) i.next();
            if (listener != null) { 
                listener.visit(new SymlinkEvent(event.getSource(), event.getValue(),      
                        event.getDetail(), event.getStatus(), event.getInfo()));            
            }
            if (flag != 0) {
                break;
            }
        }
    }

}
