/*
 * Describes a fixed set of service descriptor classes as a ServiceCatalog. The class list is
 * static and shared, and it is used both to build the array of descriptor classes and to answer
 * membership checks. The behaviour flags always return constants: auto-start, configurable and
 * visible, but not single-instance, system, excluded or deprecated. The three limit getters each
 * build a new CryptoConstants from fixed numbers on every call.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.TimeAccessServiceDescriptor;
import com.elrorio.inet.mft.UploadLimitServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceDescriptor;
import com.elrorio.util.CollectionTools;

import java.util.List;

public class ServiceDescriptorCatalog implements ServiceCatalog {

    /**
     * Built once at class initialisation; its order is the order getDescriptorClasses returns,
     * starting with StatisticsServiceDescriptor and ending with AccountTemplateServiceDescriptor.
     */
    private final static List<Class<? extends ServiceDescriptor>> descriptorClasses = CollectionTools.list(
            StatisticsServiceDescriptor.class,
            FtpServiceDescriptor.class,
            SftpServiceDescriptor.class,
            HttpServiceDescriptor.class,
            FileLogServiceDescriptor.class,
            DBLogServiceDescriptor.class,
            SyslogServiceDescriptor.class,
            FileStoreServiceDescriptor.class,
            DBStoreServiceDescriptor.class,
            AccountAuthenticationServiceDescriptor.class,
            DBAccessAuthenticationServiceDescriptor.class,
            DBAuthenticationServiceDescriptor.class,
            LDAPAccessAuthenticationServiceDescriptor.class,
            LDAPAuthenticationServiceDescriptor.class,
            CustomAuthenticationServiceDescriptor.class,
            PamAuthenticationServiceDescriptor.class,
            NtlmServiceDescriptor.class,
            ReportServiceDescriptor.class,
            TimeAccessServiceDescriptor.class,
            IPAccessServiceDescriptor.class,
            IPAuthorizationServiceDescriptor.class,
            AccountAuthorizationServiceDescriptor.class,
            MaxConcurrentConnectionsServiceDescriptor.class,
            MaxFileDownloadSizeServiceDescriptor.class,
            MaxFileUploadSizeServiceDescriptor.class,
            MaxIPConnectionsServiceDescriptor.class,
            MaxSessionDownloadsServiceDescriptor.class,
            MaxSessionUploadsServiceDescriptor.class,
            MaxUploadsServiceDescriptor.class,
            MaxDownloadsServiceDescriptor.class,
            MaxTransfersServiceDescriptor.class,
            UploadLimitServiceDescriptor.class,
            EventServiceDescriptor.class,
            DirectoryMonitorServiceDescriptor.class,
            ResourceServiceDescriptor.class,
            PasswordServiceDescriptor.class,
            AccountTemplateServiceDescriptor.class
    );
    /**
     * Public, static and non-final, so any code can change it for every instance; it starts false
     * and nothing in this class reads it.
     */
    public static boolean enabled = false;

    public CryptoConstants getPrimaryLimit() {
        // A new object on every call, built from Integer.MAX_VALUE widened into the first argument
        // and 0L as the second.
        return new CryptoConstants(Integer.MAX_VALUE, 0L);
    }

    public CryptoConstants getSecondaryLimit() {
        // Same shape as the primary limit, but with 25 as the first value.
        return new CryptoConstants(25L, 0L);
    }

    public CryptoConstants getTertiaryLimit() {
        // Same values as the primary limit: Integer.MAX_VALUE and 0L.
        return new CryptoConstants(Integer.MAX_VALUE, 0L);
    }

    public Class[] getDescriptorClasses() {
        // Copies the list into a new array sized to the list, so a caller that changes the array
        // does not change the catalog; the entries keep the list order.
        return descriptorClasses.toArray(new Class[descriptorClasses.size()]);
    }

    public boolean isAutoStart() {
        // Constant true, whatever descriptor is involved.
        return true;
    }

    public boolean isConfigurable() {
        return true;
    }

    public boolean isSingleInstance() {
        // False, so the catalog does not ask for a single instance.
        return false;
    }

    public boolean isSystem() {
        // Constant false, so this catalog is never reported as a system catalog.
        return false;
    }

    public boolean isVisible() {
        // Constant true, so the catalog is always reported as visible.
        return true;
    }

    public boolean isDescriptor(Class descriptorClass) {
        // List.contains compares with Class.equals, so only the exact listed classes match; a
        // subclass or null gives false.
        return descriptorClasses.contains(descriptorClass);
    }

    public boolean isExcluded(Class descriptorClass) {
        // Always false, even for a class the catalog does not list.
        return false;
    }

    public boolean isDeprecated() {
        // Constant false, so the catalog as a whole is never reported as deprecated.
        return false;
    }

}
