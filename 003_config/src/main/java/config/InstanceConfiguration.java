package config;

/**
 * One instance's entry of the configuration file; the same elements as the terminal reads.
 */
public class InstanceConfiguration extends yes.yeseft.server.plugins.objects.InstanceConfiguration
{
}
