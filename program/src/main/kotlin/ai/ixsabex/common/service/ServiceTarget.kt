package ai.ixsabex.common.service

/**
 * Where UrlResolverService points a service: this machine, the cluster, the public domain, or
 * whichever the configuration suggests (Detect).
 */
enum class ServiceTarget { Local, Public, Cluster, Detect }
