// The app's backend on this machine: the real parse-server from npm on PostgreSQL, with the
// files adapter it bundles, the stand-in cloud code in cloud/main.js, and analytics events kept
// in the AnalyticsEvent class (master key only). start.sh starts it; settings match the app's.
const path = require('path');
const { ParseServer, FileSystemAdapter } = require('parse-server');

const analyticsAdapter = {
  appOpened() {
    return Promise.resolve({});
  },
  trackEvent(eventName, body) {
    const event = new Parse.Object('AnalyticsEvent');
    event.setACL(new Parse.ACL());
    return event.save({ name: eventName, dimensions: body.dimensions || {} }, { useMasterKey: true })
      .then(() => ({}));
  },
};

ParseServer.startApp({
  appId: 'agentAppId',
  clientKey: 'agentClientKey',
  masterKey: 'agentMasterKey',
  databaseURI: process.env.DATABASE_URI || 'postgres://agent:agent@localhost:5432/agent',
  port: 1337,
  host: '127.0.0.1',
  mountPath: '/parse',
  serverURL: 'http://localhost:1337/parse',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  filesAdapter: new FileSystemAdapter({ filesSubDirectory: 'agent' }),
  analyticsAdapter,
}).catch(e => {
  console.error(e);
  process.exit(1);
});
